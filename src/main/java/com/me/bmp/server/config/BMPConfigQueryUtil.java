package com.me.bmp.server.config;

import com.adventnet.ds.query.SelectQuery;

public class BMPConfigQueryUtil {
    public static SelectQuery getConfigDataQuery(int arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
