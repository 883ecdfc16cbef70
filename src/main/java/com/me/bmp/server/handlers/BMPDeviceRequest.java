package com.me.bmp.server.handlers;

/**
 * A request an agent sent to the server, as read by BMPDeviceRequestServlet.prepareDeviceRequest.
 */
public class BMPDeviceRequest {

    /**
     * The whole request body as text.
     */
    public String deviceRequestData;

    public BMPDeviceRequest() {
    }
}
