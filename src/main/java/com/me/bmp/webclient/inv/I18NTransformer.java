package com.me.bmp.webclient.inv;

import com.adventnet.client.components.web.TransformerContext;

public class I18NTransformer {
    public I18NTransformer() {
    }

    public void renderCell(TransformerContext arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
