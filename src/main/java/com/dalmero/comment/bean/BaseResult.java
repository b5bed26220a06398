package com.dalmero.comment.bean;

/**
 * Common envelope of the server replies: {"code", "message", "success", "result"}. Each subclass
 * declares its own "result" field. Field names are the JSON keys; some beans are serialized back
 * with Gson and read by name, so they must not change.
 */
public class BaseResult {
    /**
     * 0 when the reply JSON has no "code".
     */
    private int code;
    private String message;
    /**
     * False when the key is missing, so an incomplete reply reads as a failure.
     */
    private boolean success;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
