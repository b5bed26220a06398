package com.dalmero.comment.bean;

/**
 * Generic reply of the user-center calls that only return a message in "result".
 */
public class CoreResult extends BaseResult {
    /**
     * Null when the reply has no "result"; this message is separate from BaseResult's own.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
