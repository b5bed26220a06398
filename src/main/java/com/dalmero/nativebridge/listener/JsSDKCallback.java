/*
 * Receives the JS bridge's init result, raw pay result strings and reload requests.
 */
package com.dalmero.nativebridge.listener;

public interface JsSDKCallback {

    void initComplete(String result);

    void payResult(String result);

    void reload();

}
