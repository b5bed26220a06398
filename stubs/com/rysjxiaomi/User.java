// Stand-in for the channel SDK (com.rysjxiaomi, QuickSDK-style; not served by any registry): called members only.
package com.rysjxiaomi;

import android.app.Activity;

import com.rysjxiaomi.entity.GameRoleInfo;
import com.rysjxiaomi.entity.UserInfo;
import com.rysjxiaomi.notifier.LoginNotifier;
import com.rysjxiaomi.notifier.LogoutNotifier;
import com.rysjxiaomi.notifier.SwitchAccountNotifier;

/**
 * login reports the current user (settable, default uid "10001", name "player1", token "t10001")
 * unless a test asked for the next login to be cancelled.
 */
public class User {
    private static final User INSTANCE = new User();

    private static volatile UserInfo currentUser = new UserInfo("10001", "player1", "t10001");
    private static volatile boolean cancelNextLogin;
    private static volatile GameRoleInfo lastRoleInfo;

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        final LoginNotifier notifier = Platform.getInstance().getLoginNotifier();
        final boolean cancel = cancelNextLogin;
        final UserInfo user = currentUser;
        cancelNextLogin = false;
        if (notifier == null) {
            return;
        }
        if (cancel) {
            Platform.post(notifier::onCancel);
        } else {
            Platform.post(() -> notifier.onSuccess(user));
        }
    }

    public void logout(Activity activity) {
        final LogoutNotifier notifier = Platform.getInstance().getLogoutNotifier();
        if (notifier != null) {
            Platform.post(notifier::onSuccess);
        }
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean createRole) {
        lastRoleInfo = gameRoleInfo;
    }

    /**
     * Test hook: the user the following logins report.
     */
    public static void setCurrentUser(String uid, String userName, String token) {
        currentUser = new UserInfo(uid, userName, token);
    }

    /**
     * Test hook: the next login answers LoginNotifier.onCancel().
     */
    public static void cancelNextLogin() {
        cancelNextLogin = true;
    }

    /**
     * Test hook: the player switches to this account inside the SDK; it becomes the current user
     * and SwitchAccountNotifier.onSuccess reports it.
     */
    public static void switchAccount(String uid, String userName, String token) {
        final UserInfo user = new UserInfo(uid, userName, token);
        currentUser = user;
        final SwitchAccountNotifier notifier = Platform.getInstance().getSwitchAccountNotifier();
        if (notifier != null) {
            Platform.post(() -> notifier.onSuccess(user));
        }
    }

    /**
     * Test hook: the role info last passed to setGameRoleInfo, or null.
     */
    public static GameRoleInfo getLastRoleInfo() {
        return lastRoleInfo;
    }
}
