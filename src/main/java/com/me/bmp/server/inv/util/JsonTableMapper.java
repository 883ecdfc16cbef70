package com.me.bmp.server.inv.util;

import java.util.HashMap;

public interface JsonTableMapper {
    default HashMap getMapper() {
        throw new UnsupportedOperationException("not written yet");
    }
}
