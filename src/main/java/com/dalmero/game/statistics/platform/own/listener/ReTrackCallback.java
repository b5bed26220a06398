/*
 * Two-method callback reporting success or failure, carrying no data.
 */
package com.dalmero.game.statistics.platform.own.listener;

public interface ReTrackCallback {

    public void onSuccess();
    public void onFailure();
}
