/*
 * Pairs the contact-service dialog's view, which can be told to log out, with a presenter that
 * adds no methods.
 */
package com.dalmero.game.user.support;

import com.dalmero.comment.mvp.CoreBasePresenter;
import com.dalmero.comment.mvp.CoreBaseView;

public interface ContactServiceContracts {
    interface View extends CoreBaseView<Presenter> {
        void showLogOut();
    }

    interface Presenter extends CoreBasePresenter {
    }
}
