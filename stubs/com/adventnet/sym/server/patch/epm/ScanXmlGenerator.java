package com.adventnet.sym.server.patch.epm;

/**
 * Stand-in for ScanXmlGenerator of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ScanXmlGenerator {
    public static void createPatchScanDataZip(int arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void generateAllPatchScanXML(int arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void generateDependencyXML(int arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void generateLocalPatchResources(int arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void generatePatchResources(int arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
