package com.quanebex.ad.bean;

/**
 * A notice to the SDK's observers; code 1 tells that the network is ready.
 */
public class NotifyMsgBean {
    /**
     * Set once at construction and never changed.
     */
    private final int code;

    public NotifyMsgBean(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
