/*
 * Declares a single no-argument callback, settingschanged, for implementers to receive.
 */
package com.me.bmp.server.listeners;

public interface SettingsListener {

    public void settingschanged();

}
