package com.brivato.fumanfamilyelectronic.bean;

/**
 * The outcome every server reply carries: success, and the message to show.
 */
public class ResultBean {
    /**
     * False when the reply lacks the field, since Gson then leaves the default.
     */
    private boolean success;
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
