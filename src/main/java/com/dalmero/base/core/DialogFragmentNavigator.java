/*
 * Shows and dismisses the SDK's dialog fragments through one FragmentManager, each under its own
 * fixed tag. Every show method follows the same steps. It removes any fragment already under that
 * tag and asks the user or payment component service, fetched from ComponentRouter, to create a
 * new DialogFragment. It attaches arguments for the two payment dialogs, shows the dialog under
 * the tag, records it as the current dialog and runs the pending transactions at once. If the
 * service lookup fails, the old dialog is still removed and nothing new is shown.
 */
package com.dalmero.base.core;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.componentservice.payment.IPaymentCenterService;
import com.dalmero.game.componentservice.user.IUserCenterService;

public class DialogFragmentNavigator {

    /**
     * One tag per dialog kind. A show method finds and replaces its earlier dialog by this tag, so
     * two dialogs must not share one. DIALOG_LOGIN_TAG is also the tag that
     * dismissLoginDialogFragment looks up.
     */
    private static final String DIALOG_LOGIN_TAG = "loginDialog";
    private static final String DIALOG_CHANGE_PASSWORD_TAG = "changePasswordDialog";
    private static final String DIALOG_BIND_EMAIL_TAG = "bindEmailDialog";
    private static final String DIALOG_BIND_PHONE_TAG = "bindPhoneDialog";
    private static final String DIALOG_FIND_PASSWORD_TAG = "findPasswordDialog";
    private static final String DIALOG_CONTACT_SERVICE_TAG = "contactServiceDialog";
    private static final String DIALOG_CONFIRM_EMAIL_TAG = "confirmEmailDialog";
    private static final String DIALOG_H5_PAYMENT_TAG = "h5PaymentDialog";
    private static final String DIALOG_PAYMENT_TAG = "paymentDialog";
    private static final String DIALOG_COUPONS_TAG = "couponsDialog";
    private static final String DIALOG_SHOW_PHONE = "showSafePhoneDialog";
    private static final String DIALOG_ACCOUNT_SECURITY = "accountSecurityDialog";
    private static final String DIALOG_SHOW_EMAIL = "showSafeEmailDialog";

    /**
     * Set only by the constructor and used for every lookup and transaction.
     */
    private FragmentManager mFragmentManager;
    /**
     * The dialog most recently shown by any show method, and null until the first show succeeds.
     * Neither dismissLoginDialogFragment nor a failed service lookup changes it.
     */
    private DialogFragment mCurrentDialogFragment = null;

    public DialogFragmentNavigator(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }

    /**
     * Returns the field as is, which may be null or a dialog that has since been dismissed.
     */
    public DialogFragment getCurrentDialogFragment() {
        return mCurrentDialogFragment;
    }

    /**
     * Dismiss login dialog.
     */
    public void dismissLoginDialogFragment() {
        // Looks the dialog up by tag rather than through mCurrentDialogFragment, so it finds the
        // login dialog even after another dialog has become current.
        Fragment loginFragment = mFragmentManager.findFragmentByTag(DIALOG_LOGIN_TAG);
        // Dismisses only when the fragment is added and visible, so a call with no login dialog
        // showing does nothing. The allowing-state-loss variant does not throw if the activity has
        // already saved its state. In this class the login tag is used only for the DialogFragment
        // created in showLoginDialog, which the cast relies on.
        if (loginFragment != null && loginFragment.isAdded() && loginFragment.isVisible()) {
            ((DialogFragment) loginFragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Show Login Dialog Fragment
     */
    public void showLoginDialog() {
        // Open a new fragment transaction
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // Remove the old fragment if it exists
        Fragment fragment = mFragmentManager.findFragmentByTag(DIALOG_LOGIN_TAG);
        // The transaction is committed only when an old dialog exists, and otherwise it is dropped
        // unused. commitAllowingStateLoss lets the removal go ahead even after the activity has
        // saved its state.
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        // May be null when ComponentRouter has no matching service. In that case the old dialog
        // has already been queued for removal and no new one appears.
        IUserCenterService userCenterService = getUserCenterService();
        if (userCenterService != null) {
            DialogFragment dialogFragment = userCenterService.createLoginFragment();
            // Example: on a second call, the removal above and this show are both pending.
            // executePendingTransactions below runs them in commit order, so the old loginDialog
            // is removed before the new one is added under the same tag.
            dialogFragment.show(mFragmentManager, DIALOG_LOGIN_TAG);
            mCurrentDialogFragment = dialogFragment;
            // Runs the queued transactions now instead of on a later main-thread pass, so a
            // findFragmentByTag right after this call, such as the one in
            // dismissLoginDialogFragment, already sees the new dialog.
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Same remove, create, show and record steps as showLoginDialog, for the dialog made by
     * createShowSafePhoneDialogFragment under its own tag.
     */
    public void showSafePhoneDialog() {
        // Open a new fragment transaction
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // Remove the old fragment if it exists
        Fragment fragment = mFragmentManager.findFragmentByTag(DIALOG_SHOW_PHONE);
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        IUserCenterService userCenterService = getUserCenterService();
        if (userCenterService != null) {
            DialogFragment dialogFragment = userCenterService.createShowSafePhoneDialogFragment();
            dialogFragment.show(mFragmentManager, DIALOG_SHOW_PHONE);
            mCurrentDialogFragment = dialogFragment;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Same steps as showSafePhoneDialog, with the email variant and DIALOG_SHOW_EMAIL.
     */
    public void showSafeEmailDialog() {
        // Open a new fragment transaction
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // Remove the old fragment if it exists
        Fragment fragment = mFragmentManager.findFragmentByTag(DIALOG_SHOW_EMAIL);
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        IUserCenterService userCenterService = getUserCenterService();
        if (userCenterService != null) {
            DialogFragment dialogFragment = userCenterService.createShowSafeEmailDialogFragment();
            dialogFragment.show(mFragmentManager, DIALOG_SHOW_EMAIL);
            mCurrentDialogFragment = dialogFragment;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Same steps again for createAccountSecurityDialogFragment, with removal and creation keyed on
     * DIALOG_ACCOUNT_SECURITY.
     */
    public void showAccountSecurityDialog() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(DIALOG_ACCOUNT_SECURITY);
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        IUserCenterService userCenterService = getUserCenterService();
        if (userCenterService != null) {
            DialogFragment dialogFragment = userCenterService.createAccountSecurityDialogFragment();
            dialogFragment.show(mFragmentManager, DIALOG_ACCOUNT_SECURITY);
            mCurrentDialogFragment = dialogFragment;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Show bind email fragment dialog
     */
    public void showBindEmailDialog() {
        // Open a new fragment transaction
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // Remove the old fragment if it exists
        Fragment fragment = mFragmentManager.findFragmentByTag(DIALOG_BIND_EMAIL_TAG);
        // The old bind-email dialog is queued for removal before a new one is requested, so at
        // most one stays under this tag after the pending transactions run.
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        IUserCenterService userCenterService = getUserCenterService();
        if (userCenterService != null) {
            DialogFragment dialogFragment = userCenterService.createBindEmailDialogFragment();
            dialogFragment.show(mFragmentManager, DIALOG_BIND_EMAIL_TAG);
            mCurrentDialogFragment = dialogFragment;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Show bind phone fragment dialog
     */
    public void showBindPhoneDialog() {
        // Open a new fragment transaction
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // Remove the old fragment if it exists
        Fragment fragment = mFragmentManager.findFragmentByTag(DIALOG_BIND_PHONE_TAG);
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        IUserCenterService userCenterService = getUserCenterService();
        // Without a user service no bind-phone dialog is shown, and the miss is logged in
        // getUserCenterService.
        if (userCenterService != null) {
            DialogFragment dialogFragment = userCenterService.createBindPhoneDialogFragment();
            dialogFragment.show(mFragmentManager, DIALOG_BIND_PHONE_TAG);
            mCurrentDialogFragment = dialogFragment;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Show change password fragment dialog
     */
    public void showChangePasswordDialog() {
        // Open a new fragment transaction
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // Remove the old fragment if it exists
        Fragment fragment = mFragmentManager.findFragmentByTag(DIALOG_CHANGE_PASSWORD_TAG);
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        IUserCenterService userCenterService = getUserCenterService();
        // Same guard as the other user dialogs. The change-password dialog is created fresh on
        // each call instead of reusing the removed one.
        if (userCenterService != null) {
            DialogFragment dialogFragment = userCenterService.createChangePasswordDialogFragment();
            dialogFragment.show(mFragmentManager, DIALOG_CHANGE_PASSWORD_TAG);
            mCurrentDialogFragment = dialogFragment;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Show find password fragment dialog
     */
    public void showFindPasswordDialog() {
        // Open a new fragment transaction
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // Remove the old fragment if it exists
        Fragment fragment = mFragmentManager.findFragmentByTag(DIALOG_FIND_PASSWORD_TAG);
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        IUserCenterService userCenterService = getUserCenterService();
        // A fresh dialog is created even if the old one was still showing, because the lookup
        // above has already queued its removal.
        if (userCenterService != null) {
            DialogFragment dialogFragment = userCenterService.createFindPasswordDialogFragment();
            dialogFragment.show(mFragmentManager, DIALOG_FIND_PASSWORD_TAG);
            mCurrentDialogFragment = dialogFragment;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Show contact service dialog
     */
    public void showContactServiceDialog() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        Fragment fragment = mFragmentManager.findFragmentByTag(DIALOG_CONTACT_SERVICE_TAG);
        // A contact-service dialog already under its tag is replaced, not kept, and the new
        // instance becomes the current dialog.
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        IUserCenterService userCenterService = getUserCenterService();
        if (userCenterService != null) {
            DialogFragment dialogFragment = userCenterService.createContactServiceDialogFragment();
            dialogFragment.show(mFragmentManager, DIALOG_CONTACT_SERVICE_TAG);
            mCurrentDialogFragment = dialogFragment;
            mFragmentManager.executePendingTransactions();
        }
    }

    public void showConfirmEmailDialog() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        Fragment fragment = mFragmentManager.findFragmentByTag(DIALOG_CONFIRM_EMAIL_TAG);
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        // Shown through the user service like the other account dialogs. Only the two payment
        // methods use the payment service.
        IUserCenterService userCenterService = getUserCenterService();
        if (userCenterService != null) {
            DialogFragment dialogFragment = userCenterService.createConfirmEmailDialogFragment();
            dialogFragment.show(mFragmentManager, DIALOG_CONFIRM_EMAIL_TAG);
            mCurrentDialogFragment = dialogFragment;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Opens the native payment dialog from the payment service and hands it the order data in a
     * Bundle. The created fragment can read these values back through getArguments only under
     * these exact keys.
     */
    public void showPaymentDialog(final String prepay_id, String prepayInfo, double feePay, final String title) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        Fragment fragment = mFragmentManager.findFragmentByTag(DIALOG_PAYMENT_TAG);
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        IPaymentCenterService paymentCenterService = getPaymentCenterService();
        if (paymentCenterService != null) {
            DialogFragment dialogFragment = paymentCenterService.createNativePaymentDialogFragment();
            Bundle args = new Bundle();
            // Key casing is mixed, with PRE_PAY_ID in upper case and the other keys in camelCase,
            // and a reader must use each key exactly as written.
            args.putString("PRE_PAY_ID", prepay_id);
            args.putString("prepayInfo", prepayInfo);
            args.putDouble("feePay", feePay);
            args.putString("title", title);
            // Arguments are set before show because a fragment that is already active rejects
            // setArguments with an IllegalStateException.
            dialogFragment.setArguments(args);
            dialogFragment.show(mFragmentManager, DIALOG_PAYMENT_TAG);
            mCurrentDialogFragment = dialogFragment;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Opens the H5 payment dialog. Unlike showPaymentDialog, it passes the selection URL, the
     * supportNativeSDK flag as a string and payInfoJsonString, and passes no fee or title.
     */
    public void showH5PaymentDialog(String prepayId, final String selectUrl,
                                    String prepay, String supportNativeSDK, String payInfoJsonString) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        Fragment fragment = mFragmentManager.findFragmentByTag(DIALOG_H5_PAYMENT_TAG);
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        IPaymentCenterService paymentCenterService = getPaymentCenterService();
        if (paymentCenterService != null) {
            DialogFragment dialogFragment = paymentCenterService.createH5PaymentDialogFragment();
            Bundle args = new Bundle();
            args.putString("PRE_PAY_ID", prepayId);
            args.putString("selectUrl", selectUrl);
            // The prepay parameter goes under the prepayInfo key, the same key that
            // showPaymentDialog uses for its own prepayInfo argument.
            args.putString("prepayInfo", prepay);
            args.putString("supportNativeSDK", supportNativeSDK);
            args.putString("payInfoJsonString", payInfoJsonString);
            dialogFragment.setArguments(args);
            dialogFragment.show(mFragmentManager, DIALOG_H5_PAYMENT_TAG);
            mCurrentDialogFragment = dialogFragment;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Uses the coupons tag but fills it from createPromotionsFragment, which the user service
     * provides rather than the payment service.
     */
    public void showCouponsDialog() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        Fragment fragment = mFragmentManager.findFragmentByTag(DIALOG_COUPONS_TAG);
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

        IUserCenterService userCenterService = getUserCenterService();
        if (userCenterService != null) {
            DialogFragment dialogFragment = userCenterService.createPromotionsFragment();
            dialogFragment.show(mFragmentManager, DIALOG_COUPONS_TAG);
            mCurrentDialogFragment = dialogFragment;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Looks the service up under the interface's simple name, IUserCenterService. A missing entry
     * or an object of another type is logged and returns null, which every caller checks before
     * use.
     */
    private IUserCenterService getUserCenterService() {
        IUserCenterService userCenterService = null;
        Object service = ComponentRouter.getInstance().getService(IUserCenterService.class.getSimpleName());
        if (service != null && (service instanceof IUserCenterService)) {
            userCenterService = (IUserCenterService) service;
        } else {
            LogUtil.e("GameController getUserCenterService error, not found available IUserCenterService.");
        }
        return userCenterService;
    }

    /**
     * Same lookup for IPaymentCenterService, used only by the two payment dialogs, and it returns
     * null on a miss after logging.
     */
    private IPaymentCenterService getPaymentCenterService() {
        IPaymentCenterService paymentCenterService = null;
        Object service = ComponentRouter.getInstance().getService(IPaymentCenterService.class.getSimpleName());
        if (service != null && (service instanceof IPaymentCenterService)) {
            paymentCenterService = (IPaymentCenterService) service;
        } else {
            LogUtil.e("GameController getPaymentCenterService error, not found available IPaymentCenterService.");
        }
        return paymentCenterService;
    }
}
