/*
 * Tests of the user-center dialogs: registering by name or phone, visitor and third-party sign-in,
 * finding and changing the password, and confirming the email. They use the harness's dialog
 * helpers, open codes and test server. Each test starts without the channel login, opens dialogs
 * by code, fills fields, clicks buttons and waits for the server round trip. It then checks the
 * toast shown, which dialogs are showing, or the cached token and account data.
 */
package com.dalmero.game;

import android.view.View;
import android.widget.EditText;

import com.dalmero.base.GameController;
import com.dalmero.base.support.WXLoginEntryActivity;
import com.dalmero.comment.GameConfig;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.user.data.LoginModel;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The login dialog, finding and changing the password, and confirming the email. */
public class LoginDialogTest extends UserCenterHarness {

    @Test
    public void registerByNameThenPasswordLoginRefusingAWrongPassword() {
        startWithoutChannelLogin();
        // unique() supplies the account name, so registering never runs into an existing account.
        String name = unique("u");
        open(801);
        registerByName(name, "secret1");
        // Registering also logs in, caching the server's token for the new account.
        assertEquals(server.tokenOf(name), token());

        logoutFromMenu();
        open(801);
        View v = dialog(LOGIN);
        type(v, R.id.et_login_account, name);
        type(v, R.id.et_login_password, "wrong-pass");
        // A wrong password leaves the login dialog open with an error toast, and the right
        // password logs in afterwards.
        assertEquals("登录失败：用户名或密码错误", toastAfter(() -> click(v, R.id.bt_login)));
        assertTrue(showing(LOGIN));
        passwordLogin(name, "secret1");
        assertEquals(server.tokenOf(name), token());
    }

    @Test
    public void registerByPhoneWithItsSmsCodeAndRefuseATakenPhone() {
        startWithoutChannelLogin();
        String phone = newPhone();
        open(801);
        // Registering by phone logs in with the server's token for that phone.
        registerByPhone(phone, "secret1");
        assertEquals(server.tokenOf(phone), token());

        logoutFromMenu();
        open(801);
        View v = dialog(LOGIN);
        click(v, R.id.tv_register_by_phone);
        EditText phoneField = v.findViewById(R.id.et_register_phone);
        phoneField.setText(phone);
        // Asking for a code for a registered phone sets an error on the field instead of sending
        // one.
        click(v, R.id.tv_register_get_code);
        waitFor("user/mobileIsExist", () -> phoneField.getError() != null);
        assertEquals("该手机号已注册", phoneField.getError().toString());
    }

    @Test
    public void visitorWeChatAndQqSignIn() {
        startWithoutChannelLogin();
        open(801);
        click(dialog(LOGIN), R.id.tv_login_visitor);
        waitLoggedIn();
        // A visitor account gets a generated user name starting with "ST".
        assertTrue(DataCacheHelper.getInstance().getData("KEY_USER_NAME", "", String.class).startsWith("ST"));

        // WeChat answers the auth request at the entry activity, which posts the code (LoginEvent).
        logoutFromMenu();
        open(801);
        // The button only shows a not-installed toast, so the answer is handed straight to the
        // entry activity.
        assertEquals("您还未安装微信客户端", toastAfter(() -> click(dialog(LOGIN), R.id.tv_login_wechat)));
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = unique("wx");
        Robolectric.buildActivity(WXLoginEntryActivity.class).create().get().onResp(answer);
        waitLoggedIn();
        // The cached account type changes from its default of 1 to 2 after this sign-in.
        assertEquals(2, (int) DataCacheHelper.getInstance().getData("ACCOUNT_TYPE", 1, Integer.class));

        // The QQ sign-in stand-in refuses; the call must carry the configured scope.
        logoutFromMenu();
        open(801);
        // Logging out of any earlier session makes the click start a new sign-in.
        Tencent.createInstance(GameConfig.QQ_APP_ID, app()).logout(app());
        click(dialog(LOGIN), R.id.tv_login_qq);
        assertEquals(GameConfig.QQ_SCOPE, Tencent.getLastScope());
        // The sign-in is refused, so the login dialog stays open.
        assertTrue(showing(LOGIN));
    }

    @Test
    public void findPasswordByEmailAndByPhoneCode() {
        startWithoutChannelLogin();
        String phone = newPhone();
        String email = unique("f") + "@example.com";
        open(801);
        registerByPhone(phone, "secret1");
        // Binding the email while logged in gives the email-based recovery an account to find.
        bindEmailFromMenu(email);
        logoutFromMenu();

        open(801);
        click(dialog(LOGIN), R.id.tv_forget_password);
        View v = dialog(FIND_PASSWORD);
        click(v, R.id.tv_find_password_by_mail);
        type(v, R.id.et_email, "nobody@example.com");
        // An email bound to no account gets an error toast; the bound one gets a confirmation
        // message naming it.
        assertEquals("密码找回失败：该邮箱未绑定账号", toastAfter(() -> click(v, R.id.bt_email_confirm)));
        type(v, R.id.et_email, email);
        click(v, R.id.bt_email_confirm);
        waitFor("user/sendPasswordEmail", () -> v.findViewById(R.id.tv_confirm_message) != null);
        assertTrue(text(v, R.id.tv_confirm_message).contains(email));
        click(v, R.id.bt_confirm);
        waitClosed(FIND_PASSWORD);

        // Closed while logged out: the login dialog is back.
        click(dialog(LOGIN), R.id.tv_forget_password);
        View byPhone = dialog(FIND_PASSWORD);
        click(byPhone, R.id.tv_find_password_by_phone);
        type(byPhone, R.id.et_phone, phone);
        String code = smsAfter(phone, () -> click(byPhone, R.id.tv_get_phone_verify_msg));
        // wrong() turns the received code into a different one, so the check fails with a toast
        // before the real code is tried.
        type(byPhone, R.id.et_phone_verify_msg, wrong(code));
        assertEquals("验证码错误", toastAfter(() -> click(byPhone, R.id.bt_phone_verify_confirm)));
        type(byPhone, R.id.et_phone_verify_msg, code);
        click(byPhone, R.id.bt_phone_verify_confirm);
        // The new-password fields appear only after the server has accepted the code.
        waitFor("user/checkCode", () -> byPhone.findViewById(R.id.et_new_password) != null);
        type(byPhone, R.id.et_new_password, "secret2");
        type(byPhone, R.id.et_confirm_new_password, "secret2");
        click(byPhone, R.id.bt_new_password_confirm);
        waitFor("user/resetPass", () -> byPhone.findViewById(R.id.tv_confirm_message) != null);
        click(byPhone, R.id.bt_confirm);
        waitClosed(FIND_PASSWORD);
        // The reset password logs in.
        passwordLogin(phone, "secret2");
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndCachesTheNewOne() {
        startWithoutChannelLogin();
        String name = unique("u");
        open(801);
        registerByName(name, "secret1");
        tapMenu("修改密码");
        View v = dialog(CHANGE_PASSWORD);
        type(v, R.id.et_old_password, "wrong-pass");
        type(v, R.id.et_new_password, "secret2");
        type(v, R.id.et_confirm_new_password, "secret2");
        // A wrong old password shows a toast and leaves the dialog open; the right one closes it.
        assertEquals("原密码错误", toastAfter(() -> click(v, R.id.bt_change_password)));
        assertTrue(showing(CHANGE_PASSWORD));
        type(v, R.id.et_old_password, "secret1");
        click(v, R.id.bt_change_password);
        waitClosed(CHANGE_PASSWORD);
        // The new password is cached as well.
        assertEquals("secret2", new LoginModel().getPassword());

        logoutFromMenu();
        open(801);
        passwordLogin(name, "secret2");
    }

    /** The session found active while the find-password dialog lies over the login dialog: the login dialog goes. */
    @Test
    public void anActiveSessionClosesTheLoginDialogUnderAnotherDialog() {
        startWithoutChannelLogin();
        open(801);
        // The find-password dialog opens on top of the login dialog.
        open(805);
        assertTrue(showing(FIND_PASSWORD));
        // Finding the session active closes only the login dialog, leaving the one on top of it
        // open.
        GameController.getInstance().showUserActive();
        assertFalse(showing(LOGIN));
        assertTrue(showing(FIND_PASSWORD));
    }

    @Test
    public void confirmEmailClosesBackToTheLoginDialogOnlyWhenLoggedOut() {
        startAsNewPlayer();
        open(803);
        View v = dialog(CONFIRM_EMAIL);
        assertEquals(app().getString(R.string.confirm_email_content), text(v, R.id.tv_message));
        click(v, R.id.bt_confirm_email);
        // When logged in, closing the confirm-email dialog does not bring back the login dialog;
        // after a logout it does.
        waitClosed(CONFIRM_EMAIL);
        assertFalse(showing(LOGIN));

        logoutFromMenu();
        open(803);
        click(dialog(CONFIRM_EMAIL), R.id.bt_confirm_email);
        waitClosed(CONFIRM_EMAIL);
        assertTrue(showing(LOGIN));
    }
}
