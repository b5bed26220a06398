package com.dalmero.game.statistics.platform.own.bean;

import com.dalmero.comment.bean.BaseResult;

/**
 * Reply of the stat server's track/ext-info: {"success", "data"}. The data string is cached and
 * sent as "ext" with later events.
 */
public class AppExtraInfo extends BaseResult {
    /**
     * Filled from the JSON; null when the reply has no "data".
     */
    private String data;

    public String getData() {
        return data;
    }
}
