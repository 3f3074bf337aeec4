package com.calrerex.ad.api.bean;

/**
 * The ad server's answer: code 0 is success, else msg says why.
 */
public class BaseResult {
    private int code;
    private String msg;

    /**
     * Every nonzero code, negative ones included, counts as failure.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
