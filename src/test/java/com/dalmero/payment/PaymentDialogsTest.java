package com.dalmero.payment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.dalmero.base.core.DialogFragmentNavigator;
import com.dalmero.base.support.WXPayActivity;
import com.dalmero.comment.NetConfig;
import com.dalmero.game.AppHarness;
import com.dalmero.game.GameActivity;
import com.dalmero.game.R;
import com.dalmero.game.basicres.fragment.LoadingDialog;
import com.dalmero.payment.data.PaymentModel;
import com.dalmero.payment.h5_pay.H5PaymentDialogFragment;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native payment dialog and the H5 payment dialog, opened through DialogFragmentNavigator as
 * GameController opens its dialogs, in a game started with a channel-login session.
 */
public class PaymentDialogsTest extends AppHarness {

    /** The certificate WeChat's package is signed with; the WeChat SDK only talks to a package signed so. */
    private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** The WeChat SDK level the installed WeChat declares. */
    private static final int WECHAT_SDK_LEVEL = 0x27000D00;

    /** Native payment by WeChat: pay/wechat/info -> the WeChat SDK's PayReq -> WeChat's answer at WXPayActivity -> pay/status -> the game. */
    @Test
    public void weChatPaymentGoesThroughWeChatAndReachesTheGame() {
        GameActivity activity = startWithSession();
        // The order id is also passed as the prepay id when the dialog is opened.
        String order = server.createOrder("60 钻石", 6.0);
        DialogFragment dialog = openPaymentDialog(activity, order, "60 钻石", 6.0);
        click(dialog, R.id.layout_payment_wechat);

        // Robolectric has no WeChat: the dialog says so and nothing is sent.
        click(dialog, R.id.btn_pay);
        // String.valueOf turns a missing toast into "null" instead of failing.
        waitFor("the WeChat-missing notice", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("未安装微信"));
        assertNull(shadowOf(app()).getNextStartedActivity());

        installWeChat();
        click(dialog, R.id.btn_pay);
        Intent payReq = nextStartedActivity("the PayReq to WeChat");
        assertEquals("com.tencent.mm", payReq.getComponent().getPackageName());
        assertEquals(5, payReq.getIntExtra("_wxapi_command_type", 0));
        assertTrue(payReq.getStringExtra("_wxapi_payreq_prepayid").contains(order));

        // The user cancels in WeChat: told so, the dialog stays for another try.
        weChatAnswers(-2);
        waitFor("the cancel notice", () -> "微信支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // Still added: a cancel leaves the dialog open.
        assertTrue(dialog.isAdded());

        click(dialog, R.id.btn_pay);
        // The second request is taken off the queue so it is not left for later checks.
        nextStartedActivity("the second PayReq");
        // The order is marked paid before WeChat's answer, so the status check that follows finds
        // it paid.
        server.setOrderPaid(order);
        weChatAnswers(0);
        assertPaymentReachedTheGame(activity, dialog, "success");
        assertNotNull("unverified account: security prompt", activity.getFragmentManager().findFragmentByTag("accountSecurityDialog"));
    }

    /** Native payment by Alipay: pay/alipay/info -> AcliPayReq.send (PayTask off the main thread) -> pay/status -> the game. */
    @Test
    public void alipayPaymentReachesTheGame() {
        GameActivity activity = startWithSession();
        String order = server.createOrder("月卡", 30.0);
        DialogFragment dialog = payByAlipay(activity, order);
        // The order is marked paid while Alipay still holds its answer, so the status asked
        // afterwards is "success".
        server.setOrderPaid(order);
        // Collection runs while the payment is pending, and the result must still reach the game
        // afterwards.
        System.gc(); // the user spends a while in Alipay
        assertPaymentReachedTheGame(activity, dialog, "success");
        waitFor("the payment's stat events", () -> payStats(order).size() == 2);
        assertEquals(Arrays.asList("1:3", "2:3"), payStats(order)); // pay step create, then success; type 3 = Alipay
    }

    /** Alipay unpaid (the stand-in's default) keeps the dialog; closing it asks pay/status, cancels the order and tells the game. */
    @Test
    public void closingTheDialogUnpaidCancelsTheOrder() {
        GameActivity activity = startWithSession();
        String order = server.createOrder("月卡", 30.0);
        DialogFragment dialog = openPaymentDialog(activity, order, "月卡", 30.0);
        click(dialog, R.id.layout_payment_ali);
        click(dialog, R.id.btn_pay);
        // Alipay's refusal takes the spinner away and leaves the dialog for another try.
        waitFor("Alipay's refusal", () -> String.valueOf(PayTask.getLastOrderInfo()).contains(order)
                && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialog.isAdded());
        // No result reaches the game before the dialog is closed.
        assertFalse(gameHeard(activity).contains("payResult"));

        click(dialog, R.id.iv_close);
        assertPaymentReachedTheGame(activity, dialog, "paying");
        // Cancelling makes the server report the order as failed.
        waitFor("pay/cancel", () -> serverStatus(order).contains("\"status\":\"fail\""));
    }

    /** H5 payment: the pay page's GameboyPay object: Init answers the page, Track reports, PayResult -> pay/status -> the game. */
    @Test
    public void h5PaymentPageTalksToGameboyPayAndItsResultReachesTheGame() {
        GameActivity activity = startWithSession();
        String order = server.createOrder("60 钻石", 6.0);
        DialogFragment dialog = openH5PaymentDialog(activity, order);
        WebView page = dialog.getDialog().findViewById(R.id.webview_pay);
        assertEquals(NetConfig.GAME_API_BASE_URL + "pay/select.html?prepay=" + order, shadowOf(page).getLastLoadedUrl());
        H5PaymentDialogFragment.JSPayInterface gameboyPay = gameboyPay(dialog);

        fromPage(() -> gameboyPay.Init("onPayInit"));
        waitFor("Init's answer", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:onPayInit({"));
        // Init answers with the session token, the order and the sdk flag.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("'token':'" + new PaymentModel().getToken() + "', 'prepay':'" + order + "', 'sdk':true"));
        // A page of another host, which the pay page led to, is given nothing.
        page.loadUrl("http://pay.example.com/next.html");
        fromPage(() -> gameboyPay.Init("onPayInit"));
        // Idling lets any answer load before the URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://pay.example.com/next.html", shadowOf(page).getLastLoadedUrl());

        fromPage(() -> gameboyPay.Track("pay_start", "wechat"));
        // Paid before PayResult, so pay/status answers "success".
        server.setOrderPaid(order);
        fromPage(() -> gameboyPay.PayResult(order, "success"));
        assertPaymentReachedTheGame(activity, dialog, "success");
        waitFor("the payment's stat events", () -> payStats(order).size() == 2);
        assertEquals(Arrays.asList("1:2", "2:2"), payStats(order)); // type 2 = WeChat
    }

    /** Alipay's success while offline: the game hears the status is unknown, and the spinner goes with the dialog. */
    @Test
    public void alipaySuccessWhileOfflineReachesTheGameAndTakesTheSpinnerAway() {
        GameActivity activity = startWithSession();
        String order = server.createOrder("月卡", 30.0);
        DialogFragment dialog = payByAlipay(activity, order);
        // The network is dropped while Alipay still holds its answer, so pay/status cannot be
        // asked.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertPaymentReachedTheGame(activity, dialog, "unknown");
        // No LoadingDialog may be left showing once the dialog is gone.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(shown -> shown instanceof LoadingDialog && shown.isShowing()));
    }

    /** A PayResult without the order ("undefined" from the page) asks for the dialog's own order; unpaid, it is cancelled. */
    @Test
    public void h5PayResultWithoutAnOrderAsksForTheDialogsOrder() {
        GameActivity activity = startWithSession();
        String order = server.createOrder("月卡", 30.0);
        DialogFragment dialog = openH5PaymentDialog(activity, order);

        // "undefined" is what the page sends when it has no order.
        fromPage(() -> gameboyPay(dialog).PayResult("undefined", "cancel"));
        assertPaymentReachedTheGame(activity, dialog, "paying");
        waitFor("pay/cancel", () -> serverStatus(order).contains("\"status\":\"fail\""));
    }

    // ---- helpers ----

    /** Starts the game, waits for the channel login's session, and lets the page init the JS SDK (its results come back as payResult). */
    private GameActivity startWithSession() {
        GameActivity activity = startGame();
        // A non-empty token means the channel login's session is stored.
        waitFor("the channel login's session", () -> !new PaymentModel().getToken().isEmpty());
        // After initJsSDK, payment results reach the page as payResult.
        activity.new GameJsInterface().initJsSDK("{}");
        waitFor("initComplete", () -> gameHeard(activity).contains("initComplete"));
        return activity;
    }

    private DialogFragment openPaymentDialog(GameActivity activity, String order, String title, double fee) {
        new DialogFragmentNavigator(activity.getFragmentManager()).showPaymentDialog(order, order, fee, title);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("paymentDialog");
    }

    /** Pays the order by Alipay in the payment dialog; Alipay then holds it, as while the user pays. */
    private DialogFragment payByAlipay(GameActivity activity, String order) {
        DialogFragment dialog = openPaymentDialog(activity, order, "月卡", 30.0);
        // This must come before the pay click it is meant for.
        PayTask.payNextOrder();
        click(dialog, R.id.layout_payment_ali);
        click(dialog, R.id.btn_pay);
        untilAlipayHolds(order);
        return dialog;
    }

    /** As a caller would, with the pay/info reply's select_url and the reply itself. */
    private DialogFragment openH5PaymentDialog(GameActivity activity, String order) {
        // Only prepay_id, title and fee_pay are given in the reply.
        String payInfo = "{\"result\":{\"prepay_id\":\"" + order + "\",\"title\":\"月卡\",\"fee_pay\":30.0}}";
        new DialogFragmentNavigator(activity.getFragmentManager())
                .showH5PaymentDialog(order, NetConfig.GAME_API_BASE_URL + "pay/select.html?prepay=" + order, order, "true", payInfo);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("h5PaymentDialog");
    }

    private static H5PaymentDialogFragment.JSPayInterface gameboyPay(DialogFragment dialog) {
        WebView page = dialog.getDialog().findViewById(R.id.webview_pay);
        // "GameboyPay" is the name the page calls this object by.
        return (H5PaymentDialogFragment.JSPayInterface) shadowOf(page).getJavascriptInterface("GameboyPay");
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
    }

    /** What the page was last given, unescaped. */
    private String gameHeard(GameActivity activity) {
        // Backslashes are dropped so quoted JSON inside the script can be matched as
        // "\"status\":...".
        return String.valueOf(shadowOf(pageOf(activity)).getLastEvaluatedJavascript()).replace("\\", "");
    }

    private void assertPaymentReachedTheGame(GameActivity activity, DialogFragment dialog, String status) {
        waitFor("the game's pay callback", () -> gameHeard(activity).contains("payResult"));
        assertTrue(gameHeard(activity), gameHeard(activity).contains("\"status\":\"" + status + "\""));
        // The dialog is always gone once the game has its result.
        assertFalse(dialog.isAdded());
    }

    private Intent nextStartedActivity(String what) {
        // The array lets the lambda keep the intent; getNextStartedActivity removes it from the
        // queue, so it cannot be fetched again.
        Intent[] started = new Intent[1];
        waitFor(what, () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** WeChat as installed on a phone: its signature, SDK level and pay entry. */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_SIGNATURE)};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // The same constant feeds the answer's version extra and checksum in weChatAnswers.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", WECHAT_SDK_LEVEL);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryStandIn");
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer, as WeChat starts the app's WXPayEntryActivity with it (checksummed as the WeChat SDK checks). */
    private void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The int is appended in decimal, 654314752, so substring(1, 9) takes the eight characters
        // "54314752" before hashing.
        String checksum = md5Hex((WECHAT_SDK_LEVEL + "com.tencent.mm" + "mMcShCsTr").substring(1, 9));
        Intent intent = new Intent().setClassName(app(), "com.dalmero.game.wxapi.WXPayEntryActivity").putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", WECHAT_SDK_LEVEL)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", checksum.getBytes(StandardCharsets.US_ASCII));
        // The activity finishes once it has handled WeChat's answer.
        assertTrue(Robolectric.buildActivity(WXPayActivity.class, intent).setup().get().isFinishing());
    }

    /**
     * Runs main-looper tasks one at a time until Alipay (the PayTask stand-in) holds the order: its answer
     * is then queued but not handled, as while the user is still paying.
     */
    private static void untilAlipayHolds(String order) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!String.valueOf(PayTask.getLastOrderInfo()).contains(order)) {
            assertTrue("timed out waiting for Alipay", System.currentTimeMillis() < end);
            // One task runs at a time, so Alipay's answer stays queued. Idling the looper would
            // handle the answer too. When idle, the loop sleeps, since PayTask works off the main
            // thread.
            if (main.isIdle()) {
                sleep(10);
            } else {
                main.runOneTask();
            }
        }
    }

    /** "paystep:payt" of the stat server's payment events for the order. */
    private static List<String> payStats(String order) {
        // Events are matched on orderid, so events of other orders never count.
        return server.statEvents().stream().filter(e -> order.equals(e.get("orderid")))
                .map(e -> e.get("paystep") + ":" + e.get("payt")).collect(Collectors.toList());
    }

    /** The order's status as the server tells anyone who asks. */
    private static String serverStatus(String order) {
        try (InputStream in = new URL(NetConfig.GAME_API_BASE_URL + "pay/status?prepayid=" + order).openStream()) {
            // The "\A" delimiter reads the whole body as one token; an empty body throws, and the
            // throw is wrapped below.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(String s) {
        try {
            // Signum 1 keeps the digest positive, and %032x pads leading zeros to 32 hex digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.US_ASCII))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
