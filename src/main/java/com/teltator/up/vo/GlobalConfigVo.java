package com.teltator.up.vo;

// The init reply.
public class GlobalConfigVo {

    // The id the server gives this device, sent with the later calls.
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }
}
