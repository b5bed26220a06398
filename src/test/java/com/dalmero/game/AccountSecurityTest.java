/*
 * Drives the account-security dialogs as a player would: open them from the floating menu, type,
 * tap, read the toast and catch the SMS code the server sends, then check the cache, the dialog
 * and the menu. Most flows try a wrong code before the right one in the same view, so one dialog
 * proves both paths. The last test ties payments to the security prompt, which stops once a phone
 * is verified.
 */
package com.dalmero.game;

import android.view.View;

import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.user.authentication.ShowSafeEmailDialogFragment;
import com.dalmero.game.user.authentication.ShowSafePhoneDialogFragment;
import com.dalmero.nativebridge.GameSdk;
import com.dalmero.nativebridge.listener.PayDoneCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Binding a phone, the safe phone, binding an email, the safe email, and the account-security prompt. */
public class AccountSecurityTest extends UserCenterHarness {

    @Test
    public void bindPhoneRefusesAWrongCodeThenBindsAndTheMenuShowsThePhone() {
        startAsNewPlayer();
        String phone = newPhone();
        tapMenu("绑定手机");
        View v = dialog(BIND_PHONE);
        type(v, R.id.et_phone, phone);
        // The code is taken from the server while the tap requests it; the button then stays
        // disabled for the countdown.
        String code = smsAfter(phone, () -> click(v, R.id.tv_get_phone_verify_msg));
        assertFalse("counting down", v.findViewById(R.id.tv_get_phone_verify_msg).isEnabled());

        // A wrong code must leave the dialog open so the right one can be typed into the same
        // view.
        type(v, R.id.et_phone_verify_msg, wrong(code));
        assertEquals("验证码错误", toastAfter(() -> click(v, R.id.bt_phone_verify_confirm)));
        assertTrue(showing(BIND_PHONE));
        type(v, R.id.et_phone_verify_msg, code);
        assertEquals("绑定手机成功", toastAfter(() -> click(v, R.id.bt_phone_verify_confirm)));
        waitClosed(BIND_PHONE);
        // Binding must update the cached session too, not only the server, both the verified flag
        // and the number.
        assertTrue(DataCacheHelper.getInstance().getData("KEY_PHONE_VERIFIED", false, Boolean.class));
        assertEquals(phone, DataCacheHelper.getInstance().getData("KEY_USER_PHONE", "", String.class));

        tapMenu("查看手机");
        assertTrue(text(dialog(SAFE_PHONE), R.id.show_phone_number).contains(phone));
    }

    @Test
    public void safePhoneChangesTheNumberThenUnbindsIt() {
        startAsNewPlayer();
        String first = newPhone();
        String second = newPhone();
        tapMenu("绑定手机");
        bindPhoneInDialog(first);

        // Changing the number verifies the current phone, which unbinds it, then binds the new one.
        tapMenu("查看手机");
        View v = dialog(SAFE_PHONE);
        assertTrue(text(v, R.id.show_phone_number).contains(first));
        // The code goes to the first, currently bound phone, not to the new one.
        type(v, R.id.et_unbind_phone_verify_msg, smsAfter(first, () -> click(v, R.id.show_phone_change_number)));
        click(v, R.id.bt_unbind_phone_verify_confirm);
        // Confirming must swap dialogs: the bind dialog opens and the safe-phone one is gone.
        waitFor("bind-phone dialog", () -> showing(BIND_PHONE));
        assertFalse(showing(SAFE_PHONE));
        bindPhoneInDialog(second);

        tapMenu("查看手机");
        View again = dialog(SAFE_PHONE);
        assertTrue(text(again, R.id.show_phone_number).contains(second));
        click(again, R.id.show_phone_unbind);
        // Unbinding asks for a fresh code, sent to the second phone.
        String code = smsAfter(second, () -> click(again, R.id.unbind_phone_unbind));
        type(again, R.id.et_unbind_phone_verify_msg, wrong(code));
        assertEquals("验证码错误", toastAfter(() -> click(again, R.id.bt_unbind_phone_verify_confirm)));
        assertTrue("a new code can be asked for", again.findViewById(R.id.tv_get_unbind_phone_verify_msg).isEnabled());
        type(again, R.id.et_unbind_phone_verify_msg, code);
        assertEquals("解绑手机完成", toastAfter(() -> click(again, R.id.bt_unbind_phone_verify_confirm)));
        waitClosed(SAFE_PHONE);
        // Once no phone is bound, the menu offers binding again.
        assertTrue(menu().contains("绑定手机"));
    }

    @Test
    public void safePhoneRefusesToUnbindTheRegisteredPhoneAndItsCountdownEndsWithTheDialog() {
        // A player registered by phone, so that number is the account itself.
        startWithoutChannelLogin();
        open(801);
        String phone = newPhone();
        registerByPhone(phone, "secret1");
        tapMenu("查看手机");
        View v = dialog(SAFE_PHONE);
        assertEquals("当前注册账号为手机号，不可进行解绑", toastAfter(() -> click(v, R.id.show_phone_unbind)));
        assertTrue(v.findViewById(R.id.show_phone_unbind).isShown());

        // Snapshot the pool threads before asking for a code, so the difference afterwards is the
        // countdown timer's thread.
        Set<Thread> before = timerThreads();
        smsAfter(phone, () -> click(v, R.id.show_phone_change_number));
        Set<Thread> countdown = timerThreads();
        countdown.removeAll(before);
        assertFalse(countdown.isEmpty());
        click(v, R.id.iv_unbind_phone_verify_close);
        waitClosed(SAFE_PHONE);
        // Closing the dialog must end its timer; a thread still alive after waitFor's 10 s fails
        // the test.
        waitFor("the countdown's end", () -> countdown.stream().noneMatch(Thread::isAlive));
    }

    /** As the system makes them again after a configuration change, with no presenter handed in. */
    @Test
    public void safePhoneAndEmailDialogsMadeWithoutAPresenterShowTheAccount() {
        startWithoutChannelLogin();
        open(801);
        String phone = newPhone();
        registerByPhone(phone, "secret1");
        // newInstance is given no presenter here, so each dialog must load the account on its own.
        ShowSafePhoneDialogFragment.newInstance().show(game.getFragmentManager(), "restoredPhone");
        ShowSafeEmailDialogFragment.newInstance().show(game.getFragmentManager(), "restoredEmail");
        assertTrue(text(dialog("restoredPhone"), R.id.show_phone_number).contains(phone));
        assertTrue(showing("restoredEmail"));
    }

    @Test
    public void bindEmailRefusesABadAddressThenShowsTheMailWasSent() {
        startAsNewPlayer();
        tapMenu("绑定邮箱");
        View v = dialog(BIND_EMAIL);
        type(v, R.id.et_email, "not-an-email");
        // A malformed address is refused with a toast and the dialog stays on the input.
        assertEquals("邮箱格式不正确", toastAfter(() -> click(v, R.id.bt_change_email)));

        String email = unique("p") + "@example.com";
        type(v, R.id.et_email, email);
        click(v, R.id.bt_change_email);
        // The confirm view exists only after the bindEmail reply arrives, so its presence marks
        // the answer.
        waitFor("user/bindEmail", () -> v.findViewById(R.id.tv_confirm_message) != null);
        assertTrue(text(v, R.id.tv_confirm_message).contains(email));
        click(v, R.id.bt_confirm);
        waitClosed(BIND_EMAIL);
    }

    @Test
    public void safeEmailAsksToChangeThenUnbinds() {
        startAsNewPlayer();
        String email = unique("p") + "@example.com";
        bindEmailFromMenu(email);
        // The game is restarted before the email is viewed from the menu.
        restartGame();

        tapMenu("查看邮箱");
        View v = dialog(SAFE_EMAIL);
        assertTrue(text(v, R.id.show_email_number).contains(email));
        click(v, R.id.show_email_unbind);
        // The change and unbind actions both post unbindEmail, with types 2 and 1; the confirm
        // title below tells them apart.
        click(v, R.id.change_email);
        waitFor("user/unbindEmail type 2", () -> v.findViewById(R.id.tv_confirm_message) != null);
        assertEquals(app().getString(R.string.change_email), text(v, R.id.safe_email_confirm_title));
        click(v, R.id.bt_confirm);
        waitClosed(SAFE_EMAIL);

        tapMenu("查看邮箱");
        View again = dialog(SAFE_EMAIL);
        click(again, R.id.show_email_unbind);
        click(again, R.id.unbind_email_unbind);
        waitFor("user/unbindEmail type 1", () -> again.findViewById(R.id.tv_confirm_message) != null);
        assertEquals(app().getString(R.string.unbind_email), text(again, R.id.safe_email_confirm_title));
        click(again, R.id.bt_confirm);
        waitClosed(SAFE_EMAIL);

        // The server has dropped the email (and had kept it on the change request).
        tapMenu("查看邮箱");
        View last = dialog(SAFE_EMAIL);
        click(last, R.id.show_email_unbind);
        assertEquals("尚未绑定邮箱", toastAfter(() -> click(last, R.id.unbind_email_unbind)));
    }

    @Test
    public void aPaymentByAnUnverifiedAccountPromptsToBindEmailOrPhone() {
        startAsNewPlayer();
        List<String> payResults = new ArrayList<>();
        // Collects each pay status so the test can wait for the third result.
        PayDoneCallback caller = (status, message) -> payResults.add(status);
        GameSdk.pay(server.createOrder("60 元宝", 6), caller);
        // An account with neither email nor phone verified is prompted after paying.
        waitFor("prompt after the payment", () -> showing(SECURITY));
        click(dialog(SECURITY), R.id.tv_account_security_bind_email);
        waitFor("bind-email dialog", () -> showing(BIND_EMAIL));
        // Choosing an option must close the prompt before the bind dialog shows.
        assertFalse(showing(SECURITY));
        // Closing without binding keeps the account unverified, so the next payment prompts again.
        click(dialog(BIND_EMAIL), R.id.iv_close);
        waitClosed(BIND_EMAIL);

        GameSdk.pay(server.createOrder("60 元宝", 6), caller);
        waitFor("prompt after the payment", () -> showing(SECURITY));
        click(dialog(SECURITY), R.id.tv_account_security_bind_phone);
        waitFor("bind-phone dialog", () -> showing(BIND_PHONE));
        bindPhoneInDialog(newPhone());

        // A verified phone: no prompt follows a payment.
        GameSdk.pay(server.createOrder("60 元宝", 6), caller);
        // Waiting for the third result gives a prompt time to appear before asserting that none
        // did.
        waitFor("pay result", () -> payResults.size() == 3);
        assertFalse(showing(SECURITY));
    }

    /** The threads of the timers (ImprovedTimer) alive now. */
    private static Set<Thread> timerThreads() {
        // Executors' default thread factory names threads "pool-N-thread-M", so unrelated pool
        // threads match too; callers compare sets from before and after to isolate the new ones.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).collect(Collectors.toSet());
    }
}
