package com.me.bmp.server.util;

public class BSPMetaDataUtil {
    public static BSPMetaDataUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getBSPContextFolder() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getClientDataDir() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getClientDataDir(long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getClientDataDirRelative() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getClientDataDirRelative(long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getClientDataParentDir() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getDomainsPathWithParentDir(Long arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
