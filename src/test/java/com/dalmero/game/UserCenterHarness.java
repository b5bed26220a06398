package com.dalmero.game;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmero.comment.events.ControlEvent;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.basicres.view.controller.CircleTextImageView;
import com.dalmero.game.basicres.view.controller.ControllerListAdapter;
import com.rysjxiaomi.User;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user center as the player reaches it: the floating menu of the running game and the dialogs
 * GameController opens through DialogFragmentNavigator (tags as there).
 */
public abstract class UserCenterHarness extends AppHarness {

    /**
     * These tags must match those DialogFragmentNavigator gives, since showing() and dialog() look
     * fragments up by tag.
     */
    static final String LOGIN = "loginDialog";
    static final String CHANGE_PASSWORD = "changePasswordDialog";
    static final String BIND_EMAIL = "bindEmailDialog";
    static final String BIND_PHONE = "bindPhoneDialog";
    static final String FIND_PASSWORD = "findPasswordDialog";
    static final String CONTACT = "contactServiceDialog";
    static final String CONFIRM_EMAIL = "confirmEmailDialog";
    static final String COUPONS = "couponsDialog";
    static final String SAFE_PHONE = "showSafePhoneDialog";
    static final String SECURITY = "accountSecurityDialog";
    static final String SAFE_EMAIL = "showSafeEmailDialog";

    /**
     * Static, so it keeps counting across every test in the run. It separates names made within
     * the same millisecond.
     */
    private static int serial;

    protected GameActivity game;

    /** The stand-in server keeps its accounts for the whole run, so each test uses new names. */
    protected static String unique(String prefix) {
        // Example: a time ending in 123456 with serial at 4 gives prefix + "1234564". The modulo
        // keeps names short, and the serial suffix breaks ties within one millisecond.
        return prefix + (System.currentTimeMillis() % 1000000) + (++serial);
    }

    protected static String newPhone() {
        // Always "139" plus eight zero-padded digits, eleven in all. The time is shifted two
        // digits so the serial lands in the low digits. Example: a time ending in 123456 becomes
        // 12345600, plus serial 5 gives "13912345605". The long product stays far below overflow.
        return String.format("139%08d", (System.currentTimeMillis() * 100 + ++serial) % 100000000);
    }

    /** Starts the game as a new channel player, whom the start logs in through the channel. */
    protected void startAsNewPlayer() {
        // An empty prefix leaves the uid all digits; the name and token are built from it so each
        // start is a new channel player.
        String uid = unique("");
        User.setCurrentUser(uid, "player" + uid, "t" + uid);
        launch();
        // The channel login is asynchronous, so the start is only done once the page has been
        // given its result.
        waitFor("channel login", () -> pageGot("loginSuccess"));
    }

    /** Starts the game with the channel login cancelled: nobody is logged in by the start. */
    protected void startWithoutChannelLogin() {
        // This must come before launch, because the start is what runs the channel login.
        User.cancelNextLogin();
        launch();
        waitFor("channel login cancelled", () -> pageGot("loginQuickSDKFailure"));
    }

    /** Closes the game and starts it again; the channel logs the same player in, as the server now knows him. */
    protected void restartGame() {
        // The old activity goes through its whole lifecycle before launch builds a new one.
        controller.pause().stop().destroy();
        launch();
        waitFor("channel login", () -> pageGot("loginSuccess"));
    }

    private void launch() {
        // app/config is fetched once a run (GameController is a singleton) and the cache is cleared
        // before each test: put back the coupon flag the start cached from app/config.
        DataCacheHelper.getInstance().saveData("KEY_ENABLE_COUPON_FEATURE", true);
        game = startGame();
        // The page asks to log in when it loads, which gives GameSdk its LoginCallback (the activity).
        game.new GameJsInterface().login();
    }

    /** Whether the last result the page was given is the named one. */
    protected boolean pageGot(String name) {
        // Only the last evaluated script counts, so a later result hides an earlier one. The value
        // is null before the page was given anything.
        String js = shadowOf(pageOf(game)).getLastEvaluatedJavascript();
        // The closing quote is part of the match, so "login" does not match "loginSuccess".
        return js != null && js.contains("onGameSdkResult(\"" + name + "\"");
    }

    protected static String token() {
        return DataCacheHelper.getInstance().getData("KEY_TOKEN", "", String.class);
    }

    // ---- floating menu ----

    protected CircleTextImageView fab() {
        // The button is looked for under every root the window manager holds, not only the
        // activity's content.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        for (View root : windows.getViews()) {
            View fab = find(root, CircleTextImageView.class);
            if (fab != null) {
                return (CircleTextImageView) fab;
            }
        }
        throw new AssertionError("the floating button is not shown");
    }

    protected int redPoint() {
        // The field is read by its private name, so renaming it breaks this at run time, not at
        // compile time.
        return ReflectionHelpers.getField(fab(), "mNotifyCircleWidth");
    }

    /** Taps the floating button and returns the list it opened. */
    private ListView openMenu() {
        fab().performClick();
        // This assumes the click opened the latest popup and nothing was shown after it.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue("menu shown", popup.isShowing());
        return popup.getContentView().findViewById(R.id.customer_list);
    }

    /** The menu's rows as "name" or "name*" when marked. */
    protected List<String> menu() {
        ListView list = openMenu();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView inflates a fresh row, so the check does not depend on the list
            // having been laid out.
            View row = list.getAdapter().getView(i, null, list);
            boolean marked = row.findViewById(R.id.v_controller_mark).getVisibility() == View.VISIBLE;
            names.add(text(row, R.id.tv_controller_name) + (marked ? "*" : ""));
        }
        // Dismissing here means the next openMenu() checks a popup its own click showed.
        shadowOf(app()).getLatestPopupWindow().dismiss();
        return names;
    }

    protected void tapMenu(String name) {
        ListView list = openMenu();
        ControllerListAdapter adapter = (ControllerListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The match is on the item's name as the adapter holds it, without the "*" mark menu()
            // adds.
            if (adapter.getItem(i).getName().equals(name)) {
                adapter.getView(i, null, list).performClick();
                // Idling runs the work the click posted, such as a dialog commit, before the
                // caller checks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + name);
    }

    // ---- dialogs ----

    protected boolean showing(String tag) {
        // Pending fragment transactions are committed first; without this, a dialog just opened
        // would read as not shown.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = game.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded();
    }

    /** The view of the dialog shown under the tag. */
    protected View dialog(String tag) {
        assertTrue(tag + " shown", showing(tag));
        return game.getFragmentManager().findFragmentByTag(tag).getView();
    }

    protected void waitClosed(String tag) {
        waitFor(tag + " closed", () -> !showing(tag));
    }

    protected static void open(int controlId) {
        // The caller sees the result only through showing(), which idles the main looper.
        EventBus.getDefault().post(new ControlEvent(controlId, ControlEvent.Action.OPEN));
    }

    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
    }

    /**
     * The text is set directly; no key events are sent.
     */
    protected static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the action and waits for the toast it leads to. */
    protected String toastAfter(Runnable action) {
        // Resetting first keeps a toast from an earlier step from being taken as this action's.
        ShadowToast.reset();
        action.run();
        waitFor("a toast", () -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the action and returns the new SMS code the stand-in sent to the phone. */
    protected String smsAfter(String phone, Runnable action) {
        // This is null for a phone that never got a code. The wait needs a new, non-null code, so
        // resending the same code times out.
        String before = server.lastSmsCode(phone);
        action.run();
        waitFor("SMS code to " + phone, () -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before));
        return server.lastSmsCode(phone);
    }

    // ---- steps several jobs start from ----

    /** Binds the phone in the bind-phone dialog shown. */
    protected void bindPhoneInDialog(String phone) {
        View v = dialog(BIND_PHONE);
        type(v, R.id.et_phone, phone);
        // The code is requested inside smsAfter, so it has arrived before it is typed.
        type(v, R.id.et_phone_verify_msg, smsAfter(phone, () -> click(v, R.id.tv_get_phone_verify_msg)));
        click(v, R.id.bt_phone_verify_confirm);
        waitClosed(BIND_PHONE);
    }

    /** Binds the email through the menu's bind-email dialog. */
    protected void bindEmailFromMenu(String email) {
        tapMenu("绑定邮箱");
        View v = dialog(BIND_EMAIL);
        type(v, R.id.et_email, email);
        click(v, R.id.bt_change_email);
        // The confirm message view is there only after the mail was sent; confirming earlier would
        // click the wrong state.
        waitFor("mail sent", () -> v.findViewById(R.id.tv_confirm_message) != null);
        click(v, R.id.bt_confirm);
        waitClosed(BIND_EMAIL);
    }

    /** Registers by phone in the login dialog and waits for the game login. */
    protected void registerByPhone(String phone, String password) {
        View v = dialog(LOGIN);
        // The phone form is switched to first, so its fields are the ones filled.
        click(v, R.id.tv_register_by_phone);
        type(v, R.id.et_register_phone, phone);
        type(v, R.id.et_register_verify_code, smsAfter(phone, () -> click(v, R.id.tv_register_get_code)));
        type(v, R.id.et_register_phone_password, password);
        click(v, R.id.bt_register_phone);
        waitLoggedIn();
    }

    protected void registerByName(String name, String password) {
        View v = dialog(LOGIN);
        click(v, R.id.tv_register_by_name);
        type(v, R.id.et_register_name, name);
        type(v, R.id.et_register_name_password, password);
        click(v, R.id.bt_register_name);
        waitLoggedIn();
    }

    protected void passwordLogin(String account, String password) {
        View v = dialog(LOGIN);
        type(v, R.id.et_login_account, account);
        type(v, R.id.et_login_password, password);
        click(v, R.id.bt_login);
        waitLoggedIn();
    }

    protected static String wrong(String code) {
        // Always a six-digit code unequal to the given one: "000000", or "111111" when the real
        // code is "000000".
        return "000000".equals(code) ? "111111" : "000000";
    }

    protected void waitLoggedIn() {
        // Both conditions are needed: an earlier loginSuccess can still be the page's last result
        // while the dialog is open.
        waitFor("game login", () -> !showing(LOGIN) && pageGot("loginSuccess"));
    }

    protected void logoutFromMenu() {
        tapMenu("退出登录");
        waitFor("logout", () -> pageGot("logout"));
    }

    /**
     * Depth-first search that returns the first match in child order, or null when none matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
