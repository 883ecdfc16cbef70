package com.adventnet.sym.server.crawler;

import com.adventnet.sym.server.swpackage.PackageCRSStatusListenerImp;

/**
 * Stand-in for DBSyncHandler of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class DBSyncHandler {
    public static DBSyncHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getStaticCrawlerParam(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void updateStaticCrawlerParam(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addListner(PackageCRSStatusListenerImp arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deletePatchDataFolder() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteTempFolder(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int downloadCRSFile(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void initSynchHnd(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void initSynchHnd(String arg0, boolean arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeListner(PackageCRSStatusListenerImp arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int synchorinizeModule(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateDBVersionForModules() {
        throw new UnsupportedOperationException("not written yet");
    }
}
