/*
 * Declares the user center contract. Each method builds a new dialog for one account screen, such
 * as security, phone or email binding, password, login, promotions or support.
 */
package com.dalmero.game.componentservice.user;

import android.app.DialogFragment;

public interface IUserCenterService {

    /**
     * Callers get bare DialogFragment instances and must show them themselves.
     */
    DialogFragment createAccountSecurityDialogFragment();

    DialogFragment createBindPhoneDialogFragment();
    DialogFragment createShowSafePhoneDialogFragment();
    DialogFragment createChangePasswordDialogFragment();

    DialogFragment createFindPasswordDialogFragment();
    DialogFragment createBindEmailDialogFragment();
    DialogFragment createShowSafeEmailDialogFragment();
    DialogFragment createPromotionsFragment();
    DialogFragment createContactServiceDialogFragment();
    DialogFragment createLoginFragment();
    DialogFragment createConfirmEmailDialogFragment();


}
