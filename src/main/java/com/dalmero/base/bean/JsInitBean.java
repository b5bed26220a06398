package com.dalmero.base.bean;

/**
 * Params of the game's "init" call: {"url": page address}.
 */
public class JsInitBean {
    /**
     * Null when the call's JSON has no "url" key.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
