package com.me.bmp.server.addons;

public class BSPAddOnFreeComputerHandler {
    public static BSPAddOnFreeComputerHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void reloadBSPTrialComputerHandler() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getEvaluvationDays() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getTrialComputers() {
        throw new UnsupportedOperationException("not written yet");
    }
}
