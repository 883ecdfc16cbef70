package com.me.bmp.webclient.som;

public class DownloadAgent {
    public DownloadAgent() {
    }
}
