/*
 * View contract typed by its presenter: it takes the presenter, reports liveness, toggles loading
 * and exposes its activity.
 */
package com.dalmero.comment.mvp;

import android.app.Activity;

public interface CoreBaseView<P> {

    void setPresenter(P presenter);

    boolean isActive();

    void showLoadingDialog();

    void dismissLoadingDialog();

    Activity getViewActivity();
}
