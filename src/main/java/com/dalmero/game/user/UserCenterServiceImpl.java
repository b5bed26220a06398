/*
 * Single factory for the user-center dialogs. Each create method builds a fresh DialogFragment
 * and, for most dialogs, builds a presenter with a new model and the fragment. Only the fragment
 * is returned, so the fragment reaches its presenter only through whatever the presenter's
 * constructor does with it. ComponentLifeCycleImpl registers the one instance with the router.
 */
package com.dalmero.game.user;

import android.app.DialogFragment;

import com.dalmero.comment.mvp.BaseModel;
import com.dalmero.game.componentservice.user.IUserCenterService;
import com.dalmero.game.user.authentication.AccountSecurityDialogFragment;
import com.dalmero.game.user.authentication.BindEmailDialogFragment;
import com.dalmero.game.user.authentication.BindPhoneDialogFragment;
import com.dalmero.game.user.authentication.ConfirmEmailDialogFragment;
import com.dalmero.game.user.authentication.EmailPresenter;
import com.dalmero.game.user.authentication.PhonePresenter;
import com.dalmero.game.user.authentication.ShowSafeEmailDialogFragment;
import com.dalmero.game.user.authentication.ShowSafePhoneDialogFragment;
import com.dalmero.game.user.data.CouponsModel;
import com.dalmero.game.user.data.LoginModel;
import com.dalmero.game.user.data.VerifyModel;
import com.dalmero.game.user.login.ChangePasswordDialogFragment;
import com.dalmero.game.user.login.FindPasswordDialogFragment;
import com.dalmero.game.user.login.LoginDialogFragment;
import com.dalmero.game.user.login.LoginPresenter;
import com.dalmero.game.user.login.PasswordPresenter;
import com.dalmero.game.user.promotions.CouponsDialogFragment;
import com.dalmero.game.user.promotions.CouponsPresenter;
import com.dalmero.game.user.support.ContactServiceDialogFragment;
import com.dalmero.game.user.support.ContactServicePresenter;

public class UserCenterServiceImpl implements IUserCenterService {

    /**
     * The private constructor leaves getInstance as the only way to get an instance.
     */
    private UserCenterServiceImpl() {}

    /**
     * Holder idiom: INSTANCE is built when the holder class is first loaded, at the first
     * getInstance call. The JVM's class initialisation makes this happen once, even with several
     * threads.
     */
    private static class UserCenterServiceHolder {

        private static final UserCenterServiceImpl INSTANCE = new UserCenterServiceImpl();
    }

    public static UserCenterServiceImpl getInstance() {
        return UserCenterServiceHolder.INSTANCE;
    }

    @Override
    public DialogFragment createLoginFragment() {
        LoginDialogFragment dialogFragment = LoginDialogFragment.newInstance();
        // The presenter reference is dropped here; the fragment is the only object returned.
        new LoginPresenter(new LoginModel(), dialogFragment);
        return dialogFragment;
    }

    @Override
    public DialogFragment createPromotionsFragment() {
        CouponsDialogFragment dialogFragment = CouponsDialogFragment.newInstance();

        new CouponsPresenter(new CouponsModel(), dialogFragment);
        return dialogFragment;
    }

    @Override
    public DialogFragment createContactServiceDialogFragment() {
        ContactServiceDialogFragment dialogFragment = ContactServiceDialogFragment.newInstance();
        // Contact service has no dedicated model, so it gets a plain BaseModel.
        new ContactServicePresenter(new BaseModel(), dialogFragment);
        return dialogFragment;
    }

    @Override
    public DialogFragment createFindPasswordDialogFragment() {
        FindPasswordDialogFragment dialogFragment = FindPasswordDialogFragment.newInstance();
        // The find-password and change-password dialogs share PasswordPresenter, each with its own
        // new VerifyModel.
        new PasswordPresenter(new VerifyModel(), dialogFragment);
        return dialogFragment;
    }

    @Override
    public DialogFragment createChangePasswordDialogFragment() {
        ChangePasswordDialogFragment dialogFragment = ChangePasswordDialogFragment.newInstance();
        new PasswordPresenter(new VerifyModel(), dialogFragment);
        return dialogFragment;
    }

    @Override
    public DialogFragment createAccountSecurityDialogFragment() {
        // No presenter is attached; this dialog only reads cached flags and posts events.
        return AccountSecurityDialogFragment.newInstance();
    }

    @Override
    public DialogFragment createBindEmailDialogFragment() {
        BindEmailDialogFragment dialogFragment = BindEmailDialogFragment.newInstance();
        // Bind-email and show-safe-email both use EmailPresenter. BindEmailDialogFragment also
        // creates one itself in onViewStateRestored if none has been set.
        new EmailPresenter(new VerifyModel(), dialogFragment);
        return dialogFragment;
    }

    @Override
    public DialogFragment createBindPhoneDialogFragment() {
        BindPhoneDialogFragment dialogFragment = BindPhoneDialogFragment.newInstance();
        new PhonePresenter(new VerifyModel(), dialogFragment);
        return dialogFragment;
    }

    @Override
    public DialogFragment createConfirmEmailDialogFragment() {
        // Returned without a presenter, unlike the other email dialogs.
        return ConfirmEmailDialogFragment.newInstance();
    }

    @Override
    public DialogFragment createShowSafeEmailDialogFragment() {
        ShowSafeEmailDialogFragment dialogFragment = ShowSafeEmailDialogFragment.newInstance();
        new EmailPresenter(new VerifyModel(), dialogFragment);
        return dialogFragment;
    }

    @Override
    public DialogFragment createShowSafePhoneDialogFragment() {
        ShowSafePhoneDialogFragment dialogFragment = ShowSafePhoneDialogFragment.newInstance();
        // Phone dialogs pair with PhonePresenter in the same way that the email dialogs pair with
        // EmailPresenter.
        new PhonePresenter(new VerifyModel(), dialogFragment);
        return dialogFragment;
    }
}
