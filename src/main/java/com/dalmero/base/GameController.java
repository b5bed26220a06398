/*
 * Connects a game, native or H5 depending on GameConfig.IS_H5_GAME, to two services: a channel SDK
 * (Sdk, User, Payment, Extend, Platform) and the app's own account backend, which is reached
 * through a UnionContracts presenter. The class is a lazily built singleton, and the hosting
 * activity drives it through its lifecycle hooks. Game requests enter at executeGameSDKFunction,
 * are checked against an allowed-API string, and go to the presenter or the channel SDK. Results
 * come back asynchronously through presenter view callbacks, SDK notifiers and EventBus events,
 * and leave through executeGameSDKCallback. The activity must call init first, pair onStart with
 * onStop, and set the callback listener before results can reach the game.
 */
package com.dalmero.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dalmero.base.bean.CharacterInfo;
import com.dalmero.base.bean.ConfigResult;
import com.dalmero.base.bean.InitResult;
import com.dalmero.base.bean.JsInitBean;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.base.core.DialogFragmentNavigator;
import com.dalmero.base.model.CoreModel;
import com.dalmero.base.update.UpdateService;
import com.dalmero.comment.GameConfig;
import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.comment.events.ControlEvent;
import com.dalmero.comment.events.PaymentEvent;
import com.dalmero.game.R;
import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.basic.utils.AppUtil;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.basic.utils.StatUtil;
import com.dalmero.game.basic.utils.ToastUtil;
import com.dalmero.game.basicres.fragment.LoadingDialog;
import com.dalmero.game.basicres.view.MessageNotifyWindow;
import com.dalmero.game.basicres.view.controller.CircleTextImageView;
import com.dalmero.game.basicres.view.controller.ControlItem;
import com.dalmero.game.basicres.view.controller.ControllerListAdapter;
import com.dalmero.game.basicres.view.controller.ControllerListPopupWindow;
import com.dalmero.game.basicres.view.controller.FloatDragPopupWindow;
import com.dalmero.game.componentservice.statistics.IStatisticsService;
import com.dalmero.game.user.data.LoginModel;
import com.dalmero.game.user.login.UnionContracts;
import com.dalmero.nativebridge.GameSdk;
import com.dalmero.payment.bean.PayStatus;
import com.rysjxiaomi.BaseCallBack;
import com.rysjxiaomi.Extend;
import com.rysjxiaomi.Payment;
import com.rysjxiaomi.Platform;
import com.rysjxiaomi.Sdk;
import com.rysjxiaomi.User;
import com.rysjxiaomi.entity.GameRoleInfo;
import com.rysjxiaomi.entity.OrderInfo;
import com.rysjxiaomi.entity.UserInfo;
import com.rysjxiaomi.notifier.ExitNotifier;
import com.rysjxiaomi.notifier.InitNotifier;
import com.rysjxiaomi.notifier.LoginNotifier;
import com.rysjxiaomi.notifier.LogoutNotifier;
import com.rysjxiaomi.notifier.PayNotifier;
import com.rysjxiaomi.notifier.SwitchAccountNotifier;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the View half of the UnionContracts pair: the presenter made in the constructor calls
 * the show and dismiss methods below, and each one becomes UI, a channel-SDK call or a game
 * callback.
 */
public class GameController implements UnionContracts.View {

    // QuickSDK 初始化参数
    private static final String QUICK_PRODUCT_CODE = "YOUR_QUICK_PRODUCT_CODE";
    private static final String QUICK_PRODUCT_KEY = "YOUR_QUICK_PRODUCT_KEY";

    /**
     * Cached menu entries for the floating controller; getControlListData fills it lazily and
     * updateControlListData rebuilds it whenever login or verification state may have changed.
     */
    private List<ControlItem> controlItemList = new ArrayList<>();
    /**
     * The only path back to the game; until setGameApiCallback runs, executeGameSDKCallback just
     * logs and drops every result.
     */
    private GameBaseApiCallback mGameBaseApiCallback;
    /**
     * Set by init and cleared by release on destroy; getViewActivity refills it from ContextHolder
     * when it is null, so most code reads it through that accessor.
     */
    private Activity mActivity;
    private UnionContracts.Presenter mUnionPresenter;
    private DialogFragmentNavigator mDialogFragmentNavigator;
    private LoadingDialog mLoadingDialog;
    /**
     * Becomes true only in showGetAuthCode and false only in showLogOut; it decides which items
     * the presenter puts in the control list and whether closing an account dialog reopens login.
     */
    private boolean isLogin = false;
    // 执行一次自动更新检查 应对多次生命周期呼叫处理
    private static boolean updateChecked = false;
    /**
     * Floating button window, built in onStart and discarded in onStop, so each foreground period
     * gets a fresh one.
     */
    private FloatDragPopupWindow mFloatDragPopupWindow;
    private ControllerListPopupWindow controllerListPopupWindow;
    /**
     * Image inside the floating button; its notify-circle width shows the coupon red dot, or hides
     * it when set to 0.
     */
    private CircleTextImageView mCircleTextImageView;
    // 当前SDK开放的接口
    private String mSDKAllowApis;
    /**
     * Created with the singleton and bound to the looper of the thread that first called
     * getInstance; the track and logout work in executeGameSDKFunction is posted through it.
     */
    private Handler mHandler = new Handler();
    // 锁住QuickSdk的登录，防止多次生命周期引导
    private boolean bLogining = false;
    // QuickSDK 返回的用户 UID
    private String gameUid;

    /**
     * 初始化 GameBase，会自动调用GameBase的初始化流程
     */
    private GameController() {
        String channelName = GameConfig.getChannelName(ContextHolder.getAppContext());
        LogUtil.d("channelName=" + channelName);
        // start() runs here, before any activity is passed to init, so view callbacks that need an
        // activity fall back to ContextHolder through getViewActivity.
        mUnionPresenter = new UnionPresenter(GameConfig.getAppId(), channelName, new CoreModel(), new LoginModel(), this);
        mUnionPresenter.start();
    }

    /**
     * The holder class makes the instance and its presenter on first call, and class
     * initialisation ensures they are made only once even when calls overlap.
     */
    public static GameController getInstance() {
        return GameControllerHolder.INSTANCE;
    }

    /**
     * Stores the activity that every later SDK hook uses, so it must run first. Notifiers are
     * registered ahead of every Sdk.init in this method. The SDK is initialised now if the app
     * targets below API 23 or both permissions are already held. Otherwise both permissions are
     * requested with code 1, and init waits for onRequestPermissionsResult.
     */
    protected void init(Activity activity) {
        mActivity = activity;
        // 先使用本地配置的允许接口列表
        mSDKAllowApis = GameConfig.GAME_APIS;
        // 定义为竖屏
        Platform.getInstance().setIsLandScape(false);
        // 设置 QuickSdk 回调
        initQkNotifiers();
        // Stays 0 if the package lookup throws; the catch below then takes the runtime-permission
        // path.
        int targetSdkVersion = 0;
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
            // Apps targeting below API 23 receive permissions at install time, so no request is
            // made.
            if (targetSdkVersion < Build.VERSION_CODES.M) {
                Sdk.getInstance().init(mActivity, QUICK_PRODUCT_CODE, QUICK_PRODUCT_KEY);
                Sdk.getInstance().onCreate(activity);
            } else {
                // 6.0 以上具备运行时权限，暂时这里写了两个，如果用到其它权限可以按需要添加
                try {
                    // Either missing permission triggers one request for both; for example, phone
                    // state granted but storage missing still asks for both.
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    } else {
                        Sdk.getInstance().init(mActivity, QUICK_PRODUCT_CODE, QUICK_PRODUCT_KEY);
                        Sdk.getInstance().onCreate(activity);
                    }
                } catch (Exception e) {
                    // Any exception during the check also falls back to a request, so init still
                    // happens later through the permission result.
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Same permission branch as above, used when the package info cannot be read.
            try {
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {
                    Sdk.getInstance().init(mActivity, QUICK_PRODUCT_CODE, QUICK_PRODUCT_KEY);
                    Sdk.getInstance().onCreate(activity);
                }
            } catch (Exception e2) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    /**
     * 打开 QuickSDK 的登录界面
     *
     * @param activity 页面上下文
     */
    protected void openLoginView(final Activity activity) {
        // Marks a login in progress, so reLogin does not start a second one while this runs. The
        // SDK receives the stored mActivity, not the parameter.
        bLogining = true;
        User.getInstance().login(mActivity);
    }

    /**
     * Initialises the SDK whatever the user chose: both branches are the same and requestCode is
     * not checked, so any result forwarded here starts init.
     */
    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Sdk.getInstance().init(mActivity, QUICK_PRODUCT_CODE, QUICK_PRODUCT_KEY);
            Sdk.getInstance().onCreate(mActivity);
        } else {
            // 权限被拒绝时同样初始化 SDK
            Sdk.getInstance().init(mActivity, QUICK_PRODUCT_CODE, QUICK_PRODUCT_KEY);
            Sdk.getInstance().onCreate(mActivity);
        }
    }

    /**
     * 退出quick 游戏
     */
    private void exitQuickSDK() {
        // When the channel platform shows its own exit dialog, exit is called directly so only one
        // prompt appears; otherwise a local confirm dialog asks first. A successful exit reaches
        // ExitNotifier, which sends logoutQuickSdk to the game.
        boolean popExitDialog = Platform.getInstance().isShowExitDialog();
        if (popExitDialog) {
            Sdk.getInstance().exit(mActivity);
        } else {
            //联运模式的Exit逻辑
            new AlertDialog.Builder(mActivity).setTitle("退出").setMessage("是否退出游戏?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 退出SDK
                    Sdk.getInstance().exit(mActivity);
                }
            }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * Reports the role to the channel SDK. Only server name, role name and level come from the
     * caller; server ID, VIP level, party fields and the rest are fixed strings. The role ID is
     * the channel UID from the last login or account switch, with a fixed fallback before any
     * login. reportGameUserInfoToQuickSDK calls this with bCreateRole false.
     */
    public void setUserInfo(boolean bCreateRole, String serverName, String gameRoleName, String gameUserLevel) {

        // 传递用户信息
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        // 所属大区区服编号
        gameRoleInfo.setServerID("1");
        // 所属大区区服名称
        gameRoleInfo.setServerName(serverName);
        // 游戏角色名称
        gameRoleInfo.setGameRoleName(gameRoleName);
        // 游戏内玩家id
        gameRoleInfo.setGameRoleID((gameUid == null) ? "123" : gameUid);
        // 角色等级
        gameRoleInfo.setGameUserLevel(gameUserLevel);
        // 用户VipLevel
        gameRoleInfo.setVipLevel("0");
        // 余额
        gameRoleInfo.setGameBalance("0");
        // 帮派名称
        gameRoleInfo.setPartyName("0");
        // 角色创建时间
        gameRoleInfo.setRoleCreateTime("1473141432");
        // 帮派id
        gameRoleInfo.setPartyId("0");
        // 帮派角色id
        gameRoleInfo.setPartyRoleId("0");
        // 帮派角色名
        gameRoleInfo.setPartyRoleName("0");
        // 性别
        gameRoleInfo.setGameRoleGender("0");
        // 角色战力
        gameRoleInfo.setGameRolePower("0");
        // 职业id
        gameRoleInfo.setProfessionId("0");
        // 职业名
        gameRoleInfo.setProfession("0");
        // 好友列表
        gameRoleInfo.setFriendlist("0");
        User.getInstance().setGameRoleInfo(mActivity, gameRoleInfo, bCreateRole); // 如果bCreateRole=true,则在调用时会上报创建角色
    }

    /**
     * quick SDK 支付
     */
    private void pay(PayInfo payInfo) {

        // Role details come from the charactor JSON string in the pay info; the defaults stand
        // when that string is null or malformed.
        PayInfo.ResultBean resultBean = payInfo.getResult();
        String charactorInfo = resultBean.getCharactor();
        String server = "不知道";
        String charactor = "不知道";
        int level = 1;
        try {
            if (charactorInfo != null) {
                // getString and getInt throw on a missing key, which stops parsing at that key but
                // keeps the fields already read. For example, {"name":"A","level":3} gives name A,
                // level 3 and the default server.
                JSONObject charactorObj = new JSONObject(charactorInfo);
                charactor = charactorObj.getString("name");
                level = charactorObj.getInt("level");
                server = charactorObj.getString("server");
            }
            // Reached only when all three keys parse; a missing key jumps to the catch, and the
            // defaults still stand.
            server = server == null ? "不知道" : server;
            charactor = charactor == null ? "不知道" : charactor;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 接入游戏账户体系
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        // 所属大区区服编号
        gameRoleInfo.setServerID("1");
        // 所属大区区服名称
        gameRoleInfo.setServerName(server);
        // 游戏角色名称
        gameRoleInfo.setGameRoleName(charactor);
        // 游戏内玩家id
        gameRoleInfo.setGameRoleID(gameUid == null ? "123" : gameUid);
        // 用户等级
        gameRoleInfo.setGameUserLevel(String.valueOf(level));
        // 用户VipLevel
        gameRoleInfo.setVipLevel("Vip0");
        // 余额
        gameRoleInfo.setGameBalance("0");
        // 帮派名称
        gameRoleInfo.setPartyName("不知道");
        // 角色创建时间
        gameRoleInfo.setRoleCreateTime("1598256258");

        // The backend prepay_id becomes the cpOrderID. PayNotifier callbacks receive it back, and
        // postQuickPayResult turns it into the PaymentEvent prepay_id, which links the channel
        // result to the backend order.
        OrderInfo orderInfo = new OrderInfo();

        // 商户自身的唯一订单编号
        orderInfo.setCpOrderID(resultBean.getPrepay_id());

        // 购买商品名称
        orderInfo.setGoodsName(resultBean.getTitle());

        // 商品描述
        orderInfo.setGoodsDesc(resultBean.getTitle());

        // 购买的商品数量
        orderInfo.setCount(1);

        // 价格
        orderInfo.setAmount(resultBean.getFee_total());

        // 商品在公司游戏体系内的唯一标识
        String merchant_id = resultBean.getMerchant_id();
        // A null or empty merchant id becomes "default", so the goods ID is never empty.
        if (TextUtils.isEmpty(merchant_id)) {
            merchant_id = "default";
        }
        orderInfo.setGoodsID(merchant_id);
        // The app's package name travels with the order as its extras parameter.
        String extrasParams = AppUtil.getPackageName(ContextHolder.getAppContext());
        orderInfo.setExtrasParams(extrasParams);
        // The outcome arrives later through PayNotifier, not as a return value.
        Payment.getInstance().pay(mActivity, orderInfo, gameRoleInfo);

    }

    /**
     * Runs the channel real-name check on the UI thread. Login continues to notifyUserLoginSuccess
     * only when the SDK returns a JSON object with all five keys and resumeGame true. A false
     * resumeGame, a missing key or onFailed calls this method again, prompting until it passes.
     * Channels that do not support function 105 skip the check and continue at once.
     */
    private void verifyRealName() {
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 105 为 QuickSDK 的实名认证功能
                if (Extend.getInstance().isFunctionSupported(105)) {
                    Extend.getInstance().callFunctionWithParamsCallBack(activity, 105, new BaseCallBack() {
                        @Override
                        public void onSuccess(Object... object) {
                            // A null or empty result neither retries nor continues, so login stops
                            // at this step.
                            if (object != null && object.length > 0) {
                                JSONObject jsonObject = (JSONObject) object[0];
                                LogUtil.d("json", "==========" + jsonObject.toString());
                                try {
                                    // 缺少任一字段都视为认证失败
                                    jsonObject.getString("uid");
                                    jsonObject.getInt("age");
                                    jsonObject.getBoolean("realName");
                                    boolean resumeGame = jsonObject.getBoolean("resumeGame");
                                    jsonObject.getString("other");
                                    if (!resumeGame) {
                                        ToastUtil.showApplicationToast("实名认证失败:");
                                        verifyRealName();
                                    } else {
                                        notifyUserLoginSuccess();
                                    }
                                } catch (JSONException e) {
                                    verifyRealName();
                                }
                            }
                        }

                        @Override
                        public void onFailed(Object... object) {
                            verifyRealName();
                        }
                    });
                } else {
                    LogUtil.d("实名认证", "当前渠道不支持实名认证");
                    notifyUserLoginSuccess();
                }
            }
        });
    }

    /**
     * Completion is signalled over EventBus. onControlEvent handles id 666 by fetching the auth
     * code, but only while this object is registered, between onStart and onStop.
     */
    private void notifyUserLoginSuccess() {
        ControlEvent controlEvent = new ControlEvent(666);
        EventBus.getDefault().post(controlEvent);
    }

    @Override
    public void showRegisterSuccess() {
        LogUtil.d("注册成功");
    }

    @Override
    public void showRegisterFail(String errorInfo) {
        // The error is shown and reported; nothing here retries registration.
        ToastUtil.showApplicationToast(errorInfo);
        mUnionPresenter.reportError("API网络请求", "RegisterFail: " + errorInfo);
    }

    @Override
    public void showLoginSuccess() {
        LogUtil.d("登录成功");
        verifyRealName();
    }

    @Override
    public void showLoginFail(String errorInfo) {
        ToastUtil.showApplicationToast(errorInfo);
        mUnionPresenter.reportError("API网络请求", "LoginFail: " + errorInfo);
        // The lock is released first so the reLogin below actually starts a fresh channel login
        // instead of logging that one is already running.
        bLogining = false;
        reLogin();
    }

    @Override
    public void showPhoneAlreadyRegister(String phone) {
        ToastUtil.showApplicationToast(phone);
    }

    @Override
    public void showVerifyRegisterPhone(String phone) {
    }

    /**
     * 注册 QuickSDK 的各项回调
     */
    private void initQkNotifiers() {
        // All notifiers are registered in one chain on Platform. They are the entry points for
        // channel results, and each turns its outcome into presenter calls, game callbacks or
        // EventBus posts.
        Platform.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                LogUtil.d("quicksdk 初始化成功");
                // After a successful init the game is told, then channel login starts through
                // reLogin, so startup needs no separate login call.
                executeGameSDKCallback("initQuickSdk", "");
                reLogin();
            }

            @Override
            public void onFailed(String message, String trace) {
                LogUtil.d("quicksdk 初始化失败:" + message);
                // Failure retries init with the same keys, and each further failure retries again;
                // this code sets no limit.
                Sdk.getInstance().init(mActivity, QUICK_PRODUCT_CODE, QUICK_PRODUCT_KEY);
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // A null user info does nothing, and bLogining stays set.
                if (userInfo != null) {
                    // Kept as the role ID used by setUserInfo and pay.
                    gameUid = userInfo.getUID();
                    LogUtil.d("quicksdk 登录成功\n\rUserID:  " + userInfo.getUID() + "\n\rUserName:  " + userInfo.getUserName());
                    String userName = userInfo.getUserName();
                    // Under the isOneNice flag, on packages with this suffix, only the part before
                    // the first @@@ is sent; for example, abc@@@xyz becomes abc.
                    if (GameConfig.isOneNice && AppUtil.getPackageName(ContextHolder.getAppContext()).endsWith(".vivo")) {
                        userName = userName.split("@@@")[0];
                    }
                    // Device string of the form AID:<android id>;IMEI:<imei>.
                    String did = "AID:" + StatUtil.getAndroidId(ContextHolder.getAppContext()) + ";IMEI:"
                            + StatUtil.getImei(ContextHolder.getAppContext());
                    // Exchanges the channel token for a backend login; success returns through
                    // showLoginSuccess and failure through showLoginFail.
                    mUnionPresenter.loginQuick(GameConfig.getAppId(), userName, userInfo.getToken(),
                            userInfo.getUID(), AppUtil.getPackageName(ContextHolder.getAppContext()), did);
                }
            }

            @Override
            public void onCancel() {
                LogUtil.d("quicksdk 取消登录");
                // Cancel and failure both clear the lock, so a later reLogin can try again.
                bLogining = false;
                executeGameSDKCallback("loginFailureQuickSdk", "取消登录");
            }

            @Override
            public void onFailed(String message, String trace) {
                LogUtil.d("quicksdk 登录失败:" + message);
                bLogining = false;
                executeGameSDKCallback("loginFailureQuickSdk", "登录失败");
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                LogUtil.d("quicksdk 注销成功");
                // A channel-side logout also logs out of the backend and tells the game, through
                // manualLogout.
                manualLogout();
            }

            @Override
            public void onFailed(String message, String trace) {
                LogUtil.d("quicksdk 注销失败:" + message);
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // An account switch repeats the login-success steps for the new user, including
                // the gameUid update and the backend login.
                if (userInfo != null) {
                    gameUid = userInfo.getUID();
                    LogUtil.d("quicksdk 切换账号成功\n\rUserID:  " + userInfo.getUID() + "\n\rUserName:  " + userInfo.getUserName());
                    String userName = userInfo.getUserName();
                    if (GameConfig.isOneNice && AppUtil.getPackageName(ContextHolder.getAppContext()).endsWith(".vivo")) {
                        userName = userName.split("@@@")[0];
                    }
                    String did = "AID:" + StatUtil.getAndroidId(ContextHolder.getAppContext()) + ";IMEI:"
                            + StatUtil.getImei(ContextHolder.getAppContext());
                    mUnionPresenter.loginQuick(GameConfig.getAppId(), userName, userInfo.getToken(),
                            userInfo.getUID(), AppUtil.getPackageName(ContextHolder.getAppContext()), did);
                }
            }

            @Override
            public void onFailed(String message, String trace) {
                LogUtil.d("quicksdk 切换账号失败:" + message);
            }

            @Override
            public void onCancel() {
                LogUtil.d("quicksdk 取消切换账号");
            }
        }).setPayNotifier(new PayNotifier() {
            // The game learns the outcome through PaymentEvent in onPaymentEvent.
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                LogUtil.d("quicksdk 支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);
                // Success is judged by status equality in postQuickPayResult. Cancel and failure
                // both send the failure status: cancel with a fixed message, failure with the
                // SDK's message.
                postQuickPayResult(cpOrderID, GameSdk.STATUS_PAY_SUCCESS, "支付成功");
            }

            @Override
            public void onCancel(String cpOrderID) {
                LogUtil.d("quicksdk 支付取消，cpOrderID:" + cpOrderID);
                postQuickPayResult(cpOrderID, GameSdk.STATUS_PAY_FAILURE, "支付取消");
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                LogUtil.d("quicksdk 支付失败:pay failed,cpOrderID:" + cpOrderID + ",message:" + message);
                postQuickPayResult(cpOrderID, GameSdk.STATUS_PAY_FAILURE, message);
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                executeGameSDKCallback("logoutQuickSdk", "退出游戏");
            }

            @Override
            public void onFailed(String message, String trace) {
                LogUtil.d("quicksdk 退出失败：" + message);
            }
        });
    }

    /**
     * Posts the channel's pay result in the shape ResultCallback.parsePayResult reads.
     */
    private void postQuickPayResult(String cpOrderID, String status, String statusMessage) {
        // Wraps status and message in a PayStatus serialised with Gson, so the game gets the same
        // JSON shape for every outcome. success is true only when status equals
        // STATUS_PAY_SUCCESS.
        PayStatus payStatus = new PayStatus();
        payStatus.setSuccess(GameSdk.STATUS_PAY_SUCCESS.equals(status));
        PayStatus.ResultBean result = new PayStatus.ResultBean();
        result.setPrepay_id(cpOrderID);
        result.setStatus(status);
        result.setStatus_message(statusMessage);
        payStatus.setResult(result);
        PaymentEvent paymentEvent = new PaymentEvent();
        // Posted as an event instead of calling the game directly. onPaymentEvent forwards it, so
        // an event posted after onStop has unregistered this object does not reach the game.
        paymentEvent.setPrepay_id(cpOrderID);
        paymentEvent.setPayResult(new Gson().toJson(payStatus));
        EventBus.getDefault().post(paymentEvent);
    }

    @Override
    public void showGetPayInfoFail(String errorMessage) {
        reportError("API网络请求", "GetPayInfoFail: " + errorMessage);
        ToastUtil.showApplicationToast(errorMessage);
    }

    @Override
    public void showGetPayInfoSuccess(String prepay_id, PayInfo payInfo) {
        // Only pay info with a result block and a non-empty prepay_id reaches the channel payment;
        // anything else only shows a toast.
        if (payInfo == null || payInfo.getResult() == null || TextUtils.isEmpty(prepay_id)) {
            ToastUtil.showApplicationToast("支付出现异常，请重试");
        } else {
            pay(payInfo);
        }
    }

    @Override
    public void showUserActive() {
        LogUtil.d("showUserActive");
        // An active user goes straight to the auth-code fetch, and the login dialog is closed.
        changeLoginCompleteState();
        getDialogFragmentNavigator().dismissLoginDialogFragment();
    }

    @Override
    public void showGetAuthCode(String authCode) {
        LogUtil.d("获取登录授权码成功");
        // isLogin is set before showGetUserVerifyInfo rebuilds the control list, so the logged-in
        // menu is the one built.
        isLogin = true;
        executeGameSDKCallback("login", authCode);
        showGetUserVerifyInfo();
        mUnionPresenter.checkPromotionNotification(GameConfig.getAppId());
        reportStart();
    }

    @Override
    public void showGetAuthCodeFail(String errorMessage) {
        LogUtil.e("获取登录授权码失败 " + errorMessage);
        ToastUtil.showApplicationToast(errorMessage);
        // Sends a fixed failure JSON, so the game always gets a login response, even on error.
        executeGameSDKCallback("login", "{\"code\":-1, \"message\":\"Android login return empty content\", \"success\":false, \"result\":{}}");
        reportError("API网络请求", "获取登录授权码失败 " + errorMessage);
    }

    @Override
    public void reload() {
        // Reload is forwarded only for H5 games; for native games this does nothing.
        if (GameConfig.IS_H5_GAME) {
            executeGameSDKCallback("reload", "");
        }
    }

    @Override
    public void showLoadingDialog() {
        // Built once against the activity current at the first show; dismiss drops it, so the next
        // show binds to whichever activity is current then.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog.Builder(ContextHolder.getCurrentActivity()).create();
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public void showLogOut() {
        // Guarded by isLogin, so repeated calls log out of the channel only once per login. The
        // channel's LogoutNotifier then runs manualLogout.
        if (isLogin) {
            isLogin = false;
            updateControlListData();
            User.getInstance().logout(mActivity);
        }
    }

    /**
     * 游戏token失效，重新登录或者登录
     */
    public void reLogin() {
        LogUtil.d("quicksdk", "登录或重新登录");
        // bLogining is set here and in openLoginView. It is cleared only by login cancel or
        // failure, showLoginFail and release; while it is set, further calls just log.
        if (bLogining) {
            LogUtil.d("quicksdk", "已经在登录状态中...");
        } else {
            bLogining = true;
            User.getInstance().login(mActivity);
        }
    }

    @Override
    public void showLogin() {
    }

    @Override
    public void showGetUserVerifyInfo() {
        updateControlListData();
    }

    @Override
    public void showPromotionNotify(String message) {
        // Shows the message for 8000 ms; tapping it opens the coupons dialog.
        new MessageNotifyWindow.Builder().with(getViewActivity()).setContent(message).setDuration(8000L).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialogFragmentNavigator().showCouponsDialog();
            }
        }).build().show();
    }

    @Override
    public void updateNotificationRedPoint() {
        // The red dot shows only when logged in, the coupon feature is enabled and usable coupons
        // exist; otherwise its width is set to 0.
        updateControlListData();
        if (isLogin && mCircleTextImageView != null) {
            if (mUnionPresenter.isEnableCouponFeature() && mUnionPresenter.haveUsableCoupons()) {
                mCircleTextImageView.setNotifyCircleWidth(getViewActivity().getResources().getDimensionPixelOffset(R.dimen.notify_circle_size));
            } else {
                mCircleTextImageView.setNotifyCircleWidth(0);
            }
        }
    }

    @Override
    public void showInitConfigError(String errorMessage) {
        ToastUtil.showApplicationToast(errorMessage);
        reportError("API网络请求", "InitConfigError: " + errorMessage);
    }

    @Override
    public void showInitConfigSuccess(ConfigResult response) {
        ConfigResult.ResultBean appConfig = response.getResult();
        if (appConfig != null) {
            LogUtil.d("showInitConfigSuccess game");
            // checkUpdate acts only on its first call in the process, so later config loads never
            // prompt again.
            checkUpdate(appConfig);
        }
    }

    @Override
    public void showInitSDK(InitResult initResult) {
        // The server result is used only when its appid matches the configured one. Its API list
        // then replaces the local one, and the result goes to the game as JSON.
        boolean isValid = (initResult.getResult() != null && (initResult.getResult().getAppid() == GameConfig.getAppId()));
        if (isValid) {
            mSDKAllowApis = initResult.getResult().getApis();
            executeGameSDKCallback("init", new Gson().toJson(initResult.getResult()));
        } else {
            showInitSDKFail("初始化 SDK 验证失败，AppID 不一致");
        }
    }

    @Override
    public void showInitSDKFail(String error) {
        ToastUtil.showApplicationToast(error);
        // Uses the same fixed failure JSON shape as the login failure, so the game's init handler
        // always gets an answer.
        executeGameSDKCallback("init", "{\"code\":-1, \"message\":\"Android init return empty content\", \"success\":false, \"result\":{}}");
        reportError("API网络请求", "InitSDKFail: " + error);
    }

    @Override
    public Activity getViewActivity() {
        // Falls back to the current activity from ContextHolder, which matters before init runs
        // and after release has cleared the field.
        if (mActivity == null) {
            mActivity = ContextHolder.getCurrentActivity();
        }
        return mActivity;
    }

    @Override
    public void setPresenter(UnionContracts.Presenter presenter) {
        mUnionPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Also refreshes mActivity as a side effect; returns false when no activity can be found
        // or the activity is finishing.
        mActivity = getViewActivity();
        return (mActivity != null) && (!mActivity.isFinishing());
    }

    /**
     * Delivered on the main thread. Ids 777 and 666 are handled for any action. Other ids are
     * dispatched by action: OPEN shows the matching dialog, and CLOSED reacts to a dialog closing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onControlEvent(ControlEvent controlEvent) {
        // 777：用户校验失败
        if (controlEvent.getId() == 777) {
            ToastUtil.showApplicationToast("登录过期，请重新登录。");
            // Only the presenter logout runs for 777; no dialog handling follows.
            mUnionPresenter.logOut();
        } else {
            // 666：登录成功
            if (controlEvent.getId() == 666) {
                changeLoginCompleteState();
            }
            // 拦截对话框事件
            if (controlEvent.getAction() == ControlEvent.Action.OPEN) {
                switch (controlEvent.getId()) {
                    case 801: // 登录
                        getDialogFragmentNavigator().showLoginDialog();
                        break;
                    case 803: // 确认邮箱
                        getDialogFragmentNavigator().showConfirmEmailDialog();
                        break;
                    case 804: // 修改密码
                        getDialogFragmentNavigator().showChangePasswordDialog();
                        break;
                    case 805: // 找回密码
                        getDialogFragmentNavigator().showFindPasswordDialog();
                        break;
                    case 806: // 联系客服
                        getDialogFragmentNavigator().showContactServiceDialog();
                        break;
                    case 1000: // 绑定手机
                        getDialogFragmentNavigator().showBindPhoneDialog();
                        break;
                    case 1001: // 绑定邮箱
                        getDialogFragmentNavigator().showBindEmailDialog();
                        break;
                    case 1002: // 安全手机
                        getDialogFragmentNavigator().showSafePhoneDialog();
                        break;
                    case 1003: // 安全邮箱
                        getDialogFragmentNavigator().showSafeEmailDialog();
                        break;
                    case 1004: // 账号安全
                        getDialogFragmentNavigator().showAccountSecurityDialog();
                        break;
                    default:
                        break;
                }
            } else if (controlEvent.getAction() == ControlEvent.Action.CLOSED) {
                // Closing an account dialog while not logged in brings the login dialog back. The
                // binding dialogs also rebuild the menu, because what is bound changes its items.
                switch (controlEvent.getId()) {
                    case 803:
                    case 804:
                    case 805:
                    case 1004:
                        if (!isLogin) {
                            getDialogFragmentNavigator().showLoginDialog();
                        }
                        break;
                    case 808: // 原生支付页面
                        LogUtil.d("原生支付页面关闭");
                        break;
                    case 1000:
                    case 1001:
                    case 1002:
                    case 1003:
                        if (!isLogin) {
                            getDialogFragmentNavigator().showLoginDialog();
                        }
                        updateControlListData();
                        break;
                    case 1005: // 刷新红点
                        updateNotificationRedPoint();
                        break;

                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentEvent(PaymentEvent event) {
        String prepay_id = event.getPrepay_id();
        LogUtil.d("GameActivity onPaymentEvent done " + prepay_id);
        String payResult = event.getPayResult();
        executeGameSDKCallback("pay", payResult);
        if (!mUnionPresenter.isCoreModelPhoneVerified() && !mUnionPresenter.isCoreModelEmailVerified()) {
            getDialogFragmentNavigator().showAccountSecurityDialog();
        }
    }

    protected void setGameApiCallback(GameBaseApiCallback listener) {
        // Must be set before any result arrives; executeGameSDKCallback drops results while this
        // is null.
        mGameBaseApiCallback = listener;
    }

    protected void onStart() {
        LogUtil.d("GameController onStart");
        Sdk.getInstance().onStart(mActivity);
        // EventBus throws if the same object registers twice without unregistering, so onStart
        // must alternate with onStop.
        EventBus.getDefault().register(this);
        showFloatDragControllerPopupWindow();
    }

    protected void onRestart() {
        Sdk.getInstance().onRestart(mActivity);
        // A restart counts as a new game start for statistics.
        reportStart();
    }

    protected void onResume() {
        Sdk.getInstance().onResume(mActivity);
    }

    protected void onPause() {
        Sdk.getInstance().onPause(mActivity);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Sdk.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    protected void onStop() {
        LogUtil.d("GameController onStop");
        Sdk.getInstance().onStop(mActivity);
        IStatisticsService statisticsService = getStatisticsService();
        if (statisticsService != null) {
            statisticsService.onGameStop();
        }
        // From here until the next onStart, control and payment events are not delivered to this
        // object.
        EventBus.getDefault().unregister(this);
        hideDragFloatControllerPopupWindow();
    }

    protected void onDestroy() {
        LogUtil.e("GameController onDestroy");
        Sdk.getInstance().onDestroy(mActivity);
        // Releases the activity, dialog navigator and login lock so the singleton can serve the
        // next activity.
        release();
    }

    protected void onNewIntent(Intent intent) {
        LogUtil.e("GameController onNewIntent");
        Sdk.getInstance().onNewIntent(intent);
    }

    /**
     * Entry point for game calls. init and track are always accepted; any other api must appear in
     * mSDKAllowApis, or it is refused, shown in a toast and reported.
     */
    protected void executeGameSDKFunction(final String api, String paramsString) {
        LogUtil.d("executeGameSDKFunction api=" + api + " paramsString=" + paramsString);
        if (!TextUtils.isEmpty(paramsString)) {
            // Removes one leading and one trailing double quote, so a value sent as a quoted
            // string arrives bare; inner quotes stay.
            paramsString = paramsString.replaceAll("^\"|\"$", "");
        }
        if (api.equals("init")) {
            if (GameConfig.IS_H5_GAME) {
                // Stays empty if the JSON cannot be read or yields no bean. Otherwise it takes the
                // url, or GAME_URL when the url is empty, reduced to its host part.
                String callbackUrl = "";
                JsInitBean jsInitBean;
                try {
                    jsInitBean = new Gson().fromJson(paramsString, JsInitBean.class);
                    callbackUrl = jsInitBean.getUrl();
                    if (TextUtils.isEmpty(callbackUrl)) {
                        callbackUrl = GameConfig.GAME_URL;
                    }
                    Uri callbackUri = Uri.parse(callbackUrl);
                    callbackUrl = callbackUri.getHost();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                mUnionPresenter.initJsSDK(callbackUrl, paramsString);
            } else {
                mUnionPresenter.initNativeSdk(paramsString);
            }
        } else if (api.equals("track")) {
            final String characterInfo = paramsString;
            // Runs on the handler's thread instead of inline; both reports parse the same JSON
            // independently.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportGameUserInfo(characterInfo);
                    reportGameUserInfoToQuickSDK(characterInfo);
                }
            });
        } else if ((!TextUtils.isEmpty(mSDKAllowApis)) && mSDKAllowApis.contains(api)) {
            switch (api) {
                case "login":
                    if (GameConfig.IS_H5_GAME) {
                        // The auth code is asked for with the saved token.
                        String token = mUnionPresenter.getToken();
                        mUnionPresenter.getJsAuthCode(GameConfig.getAppId(), token);
                    } else {
                        String token = mUnionPresenter.getToken();
                        mUnionPresenter.getNativeAuthCode(GameConfig.getAppId(), token);
                    }
                    break;
                case "logout":
                    // Exit is shown only when an activity is present and not finishing, so dialogs
                    // never get attached to a dead window. The call may come from a JS bridge
                    // thread, and the exit dialog needs the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isActive()) {
                                exitQuickSDK();
                            }
                        }
                    });
                    break;
                case "pay":
                    // Fetches pay info from the backend; the channel payment starts later in
                    // showGetPayInfoSuccess.
                    mUnionPresenter.getQuickPayInfo(paramsString);
                    break;
                default:
                    break;
            }
        } else {
            String msg = "允许的apis=" + mSDKAllowApis + "，当前请求api=" + api + "未被允许，拒绝执行";
            LogUtil.d(msg);
            ToastUtil.showApplicationToast(api + " 未被允许，拒绝执行");
            reportError("GAME_JS_SDK", msg);
        }
    }

    private void reportStart() {
        // The cached user ID defaults to -1, so nothing is reported before a user is stored.
        if (getUserId() > 0) {
            IStatisticsService statisticsService = getStatisticsService();
            if (statisticsService != null) {
                statisticsService.onGameStart(String.valueOf(getUserId()));
            }
        }
    }

    /**
     * 线上版本号高于本地版本号时提示下载更新，只检查一次
     *
     * @param appConfig
     */
    private void checkUpdate(final ConfigResult.ResultBean appConfig) {
        // Only the first call compares versions: updateChecked is set at the end whatever happens,
        // and it is static, so it holds for the whole process.
        if (!updateChecked) {
            int localVersion = 0;
            int onlineVersion = 0;
            try {
                // If either parse fails, both become 0, and 0 > 0 is false, so no dialog shows. A
                // dialog also needs a non-empty update URL.
                localVersion = Integer.parseInt("2021110902");
                onlineVersion = Integer.parseInt(appConfig.getLast_version());
            } catch (Exception e) {
                LogUtil.e("应用检查更新时版本号解析报错");
                localVersion = 0;
                onlineVersion = 0;
            }
            if (onlineVersion > localVersion) {
                final String updateUrl = appConfig.getUpdate_android();
                if (!TextUtils.isEmpty(updateUrl)) {
                    showUpdateDialog("更新提示", "发现新的版本可以安装升级:" + onlineVersion, updateUrl);
                }
            }
        }
        updateChecked = true;
    }

    /**
     * 上报角色信息到统计服务
     *
     * @param characterInfoStr
     */
    private void reportGameUserInfo(String characterInfoStr) {
        String userver, uactor, ulevel;
        String trackType;
        try {
            CharacterInfo characterInfo = new Gson().fromJson(characterInfoStr, CharacterInfo.class);
            trackType = characterInfo.getType();
            // The values stay null when the value block is missing, and ulevel also stays null
            // when the level is empty; the statistics service receives them unchanged.
            uactor = null;
            userver = null;
            ulevel = null;
            CharacterInfo.ValueBean characterInfoBean = characterInfo.getValue();
            if (characterInfoBean != null) {
                uactor = characterInfoBean.getName();
                userver = characterInfoBean.getServer();
                if (!TextUtils.isEmpty(characterInfoBean.getLevel())) {
                    ulevel = characterInfoBean.getLevel();
                }
            }
            IStatisticsService statisticsService = getStatisticsService();
            if (statisticsService == null) {
                // Without a statistics service the report is skipped.
                return;
            }
            statisticsService.updateGameUserInfo(String.valueOf(getUserId()), trackType, uactor, userver, ulevel);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Empty parameters are ignored and bad JSON is only logged. Defaults such as "1" are used when
     * the value block is missing.
     */
    private void reportGameUserInfoToQuickSDK(String characterInfoStr) {
        String userver, uactor, ulevel;
        String trackType;
        CharacterInfo characterInfo;
        try {
            characterInfo = new Gson().fromJson(characterInfoStr, CharacterInfo.class);
        } catch (Exception e) {
            LogUtil.e(e);
            return;
        }
        if (characterInfo == null) {
            return;
        }
        trackType = characterInfo.getType();
        uactor = "不知道";
        ulevel = "1";
        userver = "不知道";
        CharacterInfo.ValueBean characterInfoBean = characterInfo.getValue();
        if (characterInfoBean != null) {
            // A value block that is present replaces the defaults even when name or server is
            // null; only the level keeps "1" when empty.
            uactor = characterInfoBean.getName();
            userver = characterInfoBean.getServer();
            if (!TextUtils.isEmpty(characterInfoBean.getLevel())) {
                ulevel = characterInfoBean.getLevel();
            }
        }
        // Only login and levelup reach the channel, both as non-creation reports; every other
        // type, including empty, is ignored.
        if ("login".equals(trackType)) {
            setUserInfo(false, userver, uactor, ulevel);
        } else if ("levelup".equals(trackType)) {
            setUserInfo(false, userver, uactor, ulevel);
        } else if ("".equals(trackType)) {
        }
    }

    /**
     * 显示可拖拽的悬浮 FAB，并带有未读消息标记
     */
    private void showFloatDragControllerPopupWindow() {
        LogUtil.d("showFloatDragController");
        // The window and the image are built only when absent. onStop clears both, so each onStart
        // rebuilds them.
        if (mFloatDragPopupWindow == null) {
            int itemWidthHeight = getViewActivity().getResources().getDimensionPixelSize(R.dimen.float_drag_controller_size);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemWidthHeight, itemWidthHeight);
            if (mCircleTextImageView == null) {
                mCircleTextImageView = new CircleTextImageView(getViewActivity());
                mCircleTextImageView.setBackgroundResource(R.color.base_transparent);
                mCircleTextImageView.setImageResource(R.mipmap.fab_mini);
                mCircleTextImageView.setLayoutParams(layoutParams);
            }
            // The red dot is set on the new image before the window is built around it.
            updateNotificationRedPoint();
            mFloatDragPopupWindow = new FloatDragPopupWindow.Builder(getViewActivity())
                    .setContentView(mCircleTextImageView)
                    .setWindowSize(itemWidthHeight, itemWidthHeight)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap opens a list of the cached control items.
                            showDragFloatLayout(getControlListData());
                        }
                    })
                    .build();
        }

        if (!mFloatDragPopupWindow.isShowing()) {
            mFloatDragPopupWindow.show();
        }
    }

    private void hideDragFloatControllerPopupWindow() {
        LogUtil.d("hideDragFloatControllerPopupWindow");
        if (mFloatDragPopupWindow != null) {
            mFloatDragPopupWindow.dismiss();
            mFloatDragPopupWindow = null;
        }
        if (mCircleTextImageView != null) {
            mCircleTextImageView = null;
        }
    }

    /**
     * Builds a new list popup on each tap and places it beside the floating button, using the
     * button's current position and size within the decor view. It relies on mFloatDragPopupWindow
     * existing, which holds because only that window's click listener calls this.
     */
    private void showDragFloatLayout(List<ControlItem> list) {
        ControllerListAdapter controllerListAdapter = new ControllerListAdapter(getViewActivity());
        controllerListAdapter.setData(list);
        controllerListAdapter.setItemClickListener(onControllerListItemClickListener);
        LogUtil.d("showDragFloatLayout");
        controllerListPopupWindow = new ControllerListPopupWindow.PopupWindowBuilder(getViewActivity())
                .setFocusable(true)
                .setOutsideTouchable(false)
                .setListAdapter(controllerListAdapter)
                .create();
        controllerListPopupWindow.showAutoFitLocation(
                mFloatDragPopupWindow.getCurrentWindowX(),
                mFloatDragPopupWindow.getCurrentWindowY(),
                mFloatDragPopupWindow.getContentView().getWidth(),
                mFloatDragPopupWindow.getContentView().getHeight(),
                getViewActivity().getWindow().getDecorView());
    }

    private List<ControlItem> getControlListData() {
        // The presenter is asked only while the cache is empty; if it returns an empty list, the
        // next call asks again.
        if (controlItemList.isEmpty()) {
            controlItemList.addAll(mUnionPresenter.getControlListData(isLogin));
        }
        return controlItemList;
    }

    private ControllerListAdapter.OnItemClickListener onControllerListItemClickListener = new ControllerListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view) {
            if (controllerListPopupWindow != null) {
                controllerListPopupWindow.dismiss();
            }
            // The item's tag must be an Integer; it selects the action below, and unknown tags do
            // nothing.
            int actionTag = (int) view.getTag();
            switch (actionTag) {
                case 1: // 重载游戏
                    ToastUtil.showApplicationToast("正在重载游戏界面");
                    reload();
                    break;
                case 2: // 联系客服
                    showContactServiceDialog();
                    break;
                case 3: // 注销
                    manualLogout();
                    break;
                case 4: // 绑定手机
                    showBindPhone();
                    break;
                case 5: // 安全手机
                    showSafePhone();
                    break;
                case 6: // 绑定邮箱
                    showBindEmail();
                    break;
                case 7: // 安全邮箱
                    showSafeEmail();
                    break;
                case 8: // 访问官网
                    visitWeb();
                    break;
                case 9: // 修改密码
                    showModifyPwd();
                    break;
                case 10: // 优惠券
                    showCoupons();
                    break;
                default:
                    break;
            }
        }
    };

    private void updateControlListData() {
        LogUtil.d("update ControlListData");
        // Refills the same list object in place, so every holder of the list sees the new items.
        controlItemList.clear();
        controlItemList.addAll(mUnionPresenter.getControlListData(isLogin));
    }

    private long getUserId() {
        // Returns -1L when no user ID is cached.
        return DataCacheHelper.getInstance().getData("KEY_USER_ID", -1L, Long.class);
    }

    private void showUpdateDialog(String title, String detail, final String url) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getViewActivity());
        // The dialog cannot be cancelled, so the user must pick a button. The download button
        // starts UpdateService with title, detail and url in a Bundle stored under UpdateInfo.
        dialog.setTitle(title)
                .setMessage(detail)
                .setPositiveButton("下载更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "发现新版本");
                        bundle.putString("detail", "正在下载中");
                        bundle.putString("url", url);
                        Intent intent = new Intent(ContextHolder.getCurrentActivity(), UpdateService.class);
                        intent.putExtra("UpdateInfo", bundle);
                        getViewActivity().startService(intent);

                    }
                })
                .setNegativeButton("稍后", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * 登录完成后用当前 token 获取原生登录授权码
     */
    private void changeLoginCompleteState() {
        // Uses the stored token; success lands in showGetAuthCode and failure in
        // showGetAuthCodeFail.
        mUnionPresenter.getNativeAuthCode(GameConfig.getAppId(), mUnionPresenter.getToken());
    }

    private void reportError(String event, String errorContent) {
        IStatisticsService statisticsService = getStatisticsService();
        if (statisticsService != null) {
            statisticsService.reportError(event, errorContent);
        }
    }

    private void autoLogin() {
        // Auto-login needs both a stored token and the AUTO_LOGIN flag; otherwise the loading
        // dialog closes and the login dialog opens.
        if (!TextUtils.isEmpty(mUnionPresenter.getToken()) && GameConfig.AUTO_LOGIN) {
            mUnionPresenter.checkUserDetail();
        } else {
            dismissLoadingDialog();
            getDialogFragmentNavigator().showLoginDialog();
        }
    }


    private void visitWeb() {
        ToastUtil.showApplicationToast("访问官网");
    }

    private void showBindPhone() {
        getDialogFragmentNavigator().showBindPhoneDialog();
    }

    private void showSafeEmail() {
        getDialogFragmentNavigator().showSafeEmailDialog();
    }

    private void showSafePhone() {
        getDialogFragmentNavigator().showSafePhoneDialog();
    }

    private void showContactServiceDialog() {
        getDialogFragmentNavigator().showContactServiceDialog();
    }

    private void showBindEmail() {
        getDialogFragmentNavigator().showBindEmailDialog();
    }

    private void showModifyPwd() {
        getDialogFragmentNavigator().showChangePasswordDialog();
    }

    private void showCoupons() {
        getDialogFragmentNavigator().showCouponsDialog();
    }

    private DialogFragmentNavigator getDialogFragmentNavigator() {
        if (mDialogFragmentNavigator == null) {
            mDialogFragmentNavigator = new DialogFragmentNavigator(getViewActivity().getFragmentManager());
        }
        return mDialogFragmentNavigator;
    }

    private void manualLogout() {
        mUnionPresenter.reportLogout();//先上报登出 后破坏token
        mUnionPresenter.logOut();
        // The game receives an empty logout callback after the presenter has logged out.
        executeGameSDKCallback("logout", "");
    }

    /**
     * Clears the activity reference so the static singleton does not hold the destroyed activity,
     * and drops the loading dialog bound to it. The login lock is released so the next activity
     * can start a login.
     */
    private void release() {
        if (mDialogFragmentNavigator != null) {
            mDialogFragmentNavigator = null;
        }
        dismissLoadingDialog();
        mActivity = null;
        bLogining = false;
    }

    private void executeGameSDKCallback(String api, String response) {
        // An empty api is refused with a toast and never sent to the game.
        if (TextUtils.isEmpty(api)) {
            LogUtil.e("executeGameSDKCallback api is empty");
            ToastUtil.showApplicationToast("拒绝执行该操作");
        } else {
            LogUtil.d("executeGameSDKCallback api=" + api + " response=" + response);
            if (mGameBaseApiCallback == null) {
                LogUtil.e("GameBase GameBaseApiCallback not set.");
            } else {
                mGameBaseApiCallback.onGameBaseApiCallback(api, response);
            }
        }
    }

    private static class GameControllerHolder {
        /**
         * Created when the holder class is first initialised, which happens on the first
         * getInstance call, so the controller is built lazily and once.
         */
        private static GameController INSTANCE = new GameController();
    }

    private IStatisticsService getStatisticsService() {
        // Looked up by the interface's simple name. Returns null when the router has no matching
        // service, and every caller then skips its report.
        Object service = ComponentRouter.getInstance().getService(IStatisticsService.class.getSimpleName());
        IStatisticsService statisticsService = null;
        if (service != null && (service instanceof IStatisticsService)) {
            statisticsService = (IStatisticsService) service;
        } else {
            LogUtil.e("GameController getStatisticsService error, not found available IStatisticsService.");
        }
        return statisticsService;
    }
}
