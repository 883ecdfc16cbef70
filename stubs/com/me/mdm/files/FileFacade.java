package com.me.mdm.files;

/**
 * Stand-in for FileFacade of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class FileFacade {
    public FileFacade() {
    }

    public String getLocalPathForFileID(long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
