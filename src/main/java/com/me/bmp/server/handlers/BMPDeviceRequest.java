package com.me.bmp.server.handlers;

public class BMPDeviceRequest {
    public BMPDeviceRequest() {
    }

    public String deviceRequestData;
}
