package com.torratix.caelite.Api.models;

/**
 * Body of POST /api/registerCode: a partner code entered on this device.
 */
public class RegisterCodeRequest {
    private String code;
    private String deviceId;
    private String handle;

    public RegisterCodeRequest(String code, String deviceId) {
        this.code = code;
        this.deviceId = deviceId;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }
}
