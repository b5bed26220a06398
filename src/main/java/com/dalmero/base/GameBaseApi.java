/*
 * Static entry point that a host app calls to start the game SDK and to forward its activity
 * lifecycle, permission, intent and activity-result events to the GameController singleton. init
 * must run first with any Context. It registers three components by class name, stores the
 * application context in ContextHolder, sets up GameConfig and starts InitializeService. onCreate
 * stores the current activity and hands it to the controller, and onDestroy releases it. The
 * remaining methods forward their arguments unchanged.
 */
package com.dalmero.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalmero.base.services.InitializeService;
import com.dalmero.comment.GameConfig;
import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.utils.LogUtil;

public class GameBaseApi {

    /**
     * Throws IllegalArgumentException for a null context before anything is registered or stored,
     * so a failed call leaves no partial setup behind.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("GameBaseApi init context is null.");
        }
        // The application context is kept instead of the argument because it lives as long as the
        // process, so an Activity passed in here is not retained.
        final Context contextForSaving = context.getApplicationContext();
        // Order: components are registered before ContextHolder, GameConfig and the init service
        // receive the context.
        registerComponent();
        ContextHolder.init(contextForSaving);
        initGameEnv(contextForSaving);
        InitializeService.startActionInit(contextForSaving);
    }

    public static void onCreate(Activity activity) {
        LogUtil.d("onCreate");
        if (activity == null) {
            throw new IllegalArgumentException("GameBaseApi onCreate activity is null.");
        }
        ContextHolder.holderCurrentActivity(activity);
        GameController.getInstance().init(activity);
    }

    public static void openLoginView(Activity activity){
        LogUtil.d("openLoginView");
        if (activity == null) {
            throw new IllegalArgumentException("GameBaseApi onCreate activity is null.");
        }
        GameController.getInstance().openLoginView(activity);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d("onRequestPermissionsResult");
        GameController.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onResume() {
        GameController.getInstance().onResume();
    }

    public static void onPause() {
        GameController.getInstance().onPause();
    }

    public static void onStop() {
        GameController.getInstance().onStop();
    }

    public static void onRestart() {
        LogUtil.d("onRestart");
        GameController.getInstance().onRestart();
    }

    public static void onStart() {
        GameController.getInstance().onStart();
    }

    public static void onDestroy() {
        LogUtil.d("onDestroy");
        GameController.getInstance().onDestroy();
        // Runs after the controller's onDestroy, so ContextHolder still holds the activity while
        // the controller tears down.
        ContextHolder.releaseCurrentActivity();
    }

    public static void onNewIntent(Intent intent) {
        LogUtil.d("onNewIntent");
        GameController.getInstance().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameController.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void setGameApiCallback(GameBaseApiCallback callback) {
        GameController.getInstance().setGameApiCallback(callback);
    }

    public static void executeGameBridge(String method, String content) {
        GameController.getInstance().executeGameSDKFunction(method, content);
    }

    private static void initGameEnv(Context context){
        GameConfig.init(context.getApplicationContext());
    }

    private static void registerComponent() {
        LogUtil.d("GameBaseApi registerComponent");
        // Components are named by string, so renaming or removing one of these classes is not
        // caught at compile time.
        ComponentRouter.registerComponent("com.dalmero.game.statistics.ComponentLifeCycleImpl");
        ComponentRouter.registerComponent("com.dalmero.game.user.ComponentLifeCycleImpl");
        ComponentRouter.registerComponent("com.dalmero.payment.ComponentLifeCycleImpl");
    }
}
