/*
 * Keeps its own copy of key store settings as JSON and passes it to the inherited
 * server-certificate key store generation, using one lazily created shared instance. setJRMDetails
 * must run before generateKeyStoreForJRM for the settings to apply; otherwise the empty object
 * makes the parent fall back to its default certificate and key paths.
 */
package com.me.bmp.server.javarulesmanager.keystore;

import com.me.bmp.server.keystore.KeyStoreHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JRMKeyStoreHandler extends KeyStoreHandler
{

    private JSONObject jrmDetails = new JSONObject();

    private static JRMKeyStoreHandler jrmKSHandler = null;

    public static JRMKeyStoreHandler getInstance()
    {
        if (jrmKSHandler == null)
        {
            jrmKSHandler = new JRMKeyStoreHandler();
        }
        return jrmKSHandler;
    }

    public void setJRMDetails(JSONObject json)
    {
        try
        {
            // Copies through a string so later changes to the caller's object do not alter the
            // stored details; if parsing fails, the previous details are kept.
            jrmDetails = new JSONObject(json.toString());
        }
        catch (JSONException ex)
        {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.SEVERE, null, ex);
        }
    }

    public void generateKeyStoreForJRM()
    {
        generateKeyStoreForServerCertificate(jrmDetails);
    }
}
