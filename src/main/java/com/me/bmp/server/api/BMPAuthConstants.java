/*
 * Holds the service-type code that BMPAuthKeyHandler treats as the self-client case.
 */
package com.me.bmp.server.api;

public class BMPAuthConstants {

    public static final int API_SERVICE_SELF_CLIENT = 555;
}
