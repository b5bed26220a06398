/*
 * Checks the floating menu: its items for a logged-in and a logged-out player, the dialog each
 * item opens, reloading the page, the coupon list and its red point, the contact dialog, and the
 * forced logout after a reply saying the session expired. Items are found by their Chinese labels;
 * the expected list has "优惠券*" while the red point shows and "优惠券" once it clears.
 */
package com.dalmero.game;

import android.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.dalmero.game.basic.cache.DataCacheHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating menu, reloading the game from it, the coupons, contacting service, and an expired session. */
public class FloatingMenuTest extends UserCenterHarness {

    @Test
    public void menuListsTheItemsOfTheLoginStateAndEachOpensItsDialog() {
        startAsNewPlayer();
        // The menu is read only after the coupon check has lit the red point, so the list is
        // stable.
        waitFor("coupon check", () -> redPoint() > 0);
        assertEquals(Arrays.asList("重载游戏", "优惠券*", "绑定手机", "绑定邮箱", "修改密码", "联系客服", "退出登录"), menu());

        game.new GameJsInterface().initJsSDK("{\"appid\":2021}");
        // The reload is checked only after the page reported initComplete, and the count is read
        // just before the tap.
        waitFor("sdk/js/init", () -> pageGot("initComplete"));
        int reloads = shadowOf(pageOf(game)).getReloadInvocations();
        tapMenu("重载游戏");
        assertEquals(reloads + 1, shadowOf(pageOf(game)).getReloadInvocations());
        String[][] dialogs = {{"优惠券", COUPONS}, {"绑定手机", BIND_PHONE}, {"绑定邮箱", BIND_EMAIL},
                {"修改密码", CHANGE_PASSWORD}, {"联系客服", CONTACT}};
        for (String[] item : dialogs) {
            tapMenu(item[0]);
            assertTrue(item[0], showing(item[1]));
            ((DialogFragment) game.getFragmentManager().findFragmentByTag(item[1])).dismiss();
        }

        logoutFromMenu();
        // Logout clears the token and leaves only the items usable without an account.
        assertEquals("", token());
        assertEquals(Arrays.asList("重载游戏", "联系客服"), menu());
    }

    @Test
    public void couponsAreShownByStateAndClosingRefreshesTheRedPoint() {
        startAsNewPlayer();
        waitFor("coupon check", () -> redPoint() > 0);
        tapMenu("优惠券");
        View v = dialog(COUPONS);
        ListView list = v.findViewById(R.id.lv_coupons_list);
        waitFor("user/coupon", () -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View mark = row.findViewById(R.id.tv_coupons_expiration_mark);
            // Each row becomes "title|mark", with an empty mark when the mark view is not visible,
            // so order and state compare as one list.
            rows.add(text(row, R.id.tv_coupons_title) + "|" + (mark.getVisibility() == View.VISIBLE ? text(row, R.id.tv_coupons_expiration_mark) : ""));
        }
        // Usable coupons first, then expiring, used and expired.
        assertEquals(Arrays.asList("新人礼券|", "通用优惠券|", "即将过期的优惠券|即将到期", "已使用的优惠券|已使用", "已过期的优惠券|已过期"), rows);

        // Say the coupons were used meanwhile: closing reads the state again.
        DataCacheHelper.getInstance().saveData("HAVE_USABLE_COUPONS", false);
        click(v, R.id.iv_close);
        waitClosed(COUPONS);
        // The red point follows the cached flag just saved, not the list that was shown.
        assertEquals(0, redPoint());
        assertTrue(menu().contains("优惠券"));

        // Opening fetches the list again, which has usable coupons.
        tapMenu("优惠券");
        View again = dialog(COUPONS);
        waitFor("user/coupon", () -> ((ListView) again.findViewById(R.id.lv_coupons_list)).getAdapter() != null);
        click(again, R.id.iv_close);
        waitClosed(COUPONS);
        // Fetching the list sets the flag again, so the red point returns on close.
        assertTrue(redPoint() > 0);
    }

    @Test
    public void contactShowsTheTwoContacts() {
        startAsNewPlayer();
        tapMenu("联系客服");
        View v = dialog(CONTACT);
        assertEquals(app().getString(R.string.qq_contact_service_1), text(v, R.id.tv_contact_one));
        assertEquals(app().getString(R.string.qq_contact_service_2), text(v, R.id.tv_contact_two));
        click(v, R.id.bt_confirm_service);
        waitClosed(CONTACT);
    }

    @Test
    public void aRequestAnsweredSessionExpiredLogsOut() {
        startAsNewPlayer();
        // A token the server does not know makes the coupon request come back as expired.
        DataCacheHelper.getInstance().saveData("KEY_TOKEN", "token-the-server-dropped");
        tapMenu("优惠券");
        waitFor("channel logout", () -> pageGot("logout"));
        assertTrue(ShadowToast.showedToast("登录过期，请重新登录。"));
        assertEquals("", token());
        // The forced logout leaves the coupon dialog closed.
        assertFalse(showing(COUPONS));
    }
}
