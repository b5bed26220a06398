/*
 * Presenter for the contact-service dialog. It links itself to its view when constructed and reads
 * the token from the model, while start and release do nothing.
 */
package com.dalmero.game.user.support;

import android.support.annotation.NonNull;

import com.dalmero.comment.mvp.BaseModel;

public class ContactServicePresenter implements ContactServiceContracts.Presenter {
    private final BaseModel mModel;
    private final ContactServiceContracts.View mView;

    public ContactServicePresenter(@NonNull BaseModel baseModel, @NonNull ContactServiceContracts.View view) {
        mModel = baseModel;
        mView = view;
        // Hands this presenter to the view, so building the presenter is enough to wire both
        // sides.
        mView.setPresenter(this);
    }
    @Override
    public void start() {
    }

    @Override
    public void release() {
    }

    @Override
    public String getToken() {
        return mModel.getToken();
    }
}
