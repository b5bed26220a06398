/*
 * Declares the payment center contract: dialog factories for native and H5 payment, plus a WeChat
 * pay result hook.
 */
package com.dalmero.game.componentservice.payment;

import android.app.DialogFragment;

public interface IPaymentCenterService {

    DialogFragment createNativePaymentDialogFragment();

    DialogFragment createH5PaymentDialogFragment();

    void notifyWXPayResponse(int errCode);
}
