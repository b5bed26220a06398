// Stand-in for the channel SDK (com.rysjxiaomi, QuickSDK-style; not served by any registry): called members only.
package com.rysjxiaomi;

import android.app.Activity;

import com.rysjxiaomi.entity.GameRoleInfo;
import com.rysjxiaomi.entity.OrderInfo;
import com.rysjxiaomi.notifier.PayNotifier;

/**
 * pay answers unpaid (PayNotifier.onFailed) unless a test asked for the next payment to succeed.
 */
public class Payment {
    private static final Payment INSTANCE = new Payment();

    private static volatile boolean nextOrderPaid;
    private static volatile OrderInfo lastOrderInfo;

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        lastOrderInfo = orderInfo;
        final boolean paid = nextOrderPaid;
        nextOrderPaid = false;
        final PayNotifier notifier = Platform.getInstance().getPayNotifier();
        if (notifier == null) {
            return;
        }
        final String cpOrderID = orderInfo.getCpOrderID();
        if (paid) {
            final String extrasParams = orderInfo.getExtrasParams();
            Platform.post(() -> notifier.onSuccess("SDK" + cpOrderID, cpOrderID, extrasParams));
        } else {
            Platform.post(() -> notifier.onFailed(cpOrderID, "unpaid", ""));
        }
    }

    /**
     * Test hook: the next pay succeeds, with sdkOrderID "SDK" + cpOrderID.
     */
    public static void payNextOrder() {
        nextOrderPaid = true;
    }

    /**
     * Test hook: the order last passed to pay, or null.
     */
    public static OrderInfo getLastOrderInfo() {
        return lastOrderInfo;
    }
}
