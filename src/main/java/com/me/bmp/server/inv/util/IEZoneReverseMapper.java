package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class IEZoneReverseMapper {
    public IEZoneReverseMapper() {
    }

    public HashMap getMapper() {
        throw new UnsupportedOperationException("not written yet");
    }
}
