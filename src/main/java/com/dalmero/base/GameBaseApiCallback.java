/*
 * Single-method listener that receives a callback type name and its data as strings.
 */
package com.dalmero.base;

public interface GameBaseApiCallback {

    void onGameBaseApiCallback(String callbackType, String data);
}
