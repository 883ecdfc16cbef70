package com.me.bmp.server.proxy;

public class BMPProxyListenerImpl {
    public BMPProxyListenerImpl() {
    }
}
