/*
 * Presenter contract: start and release bracket its work, and getToken exposes the session token.
 */
package com.dalmero.comment.mvp;

public interface CoreBasePresenter {

    void start();

    void release();

    String getToken();
}
