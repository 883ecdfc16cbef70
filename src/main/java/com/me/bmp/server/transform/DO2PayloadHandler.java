/*
 * Turns a profile's collection record and its per-setting config records into one
 * ConfigurationPayload. The list-taking createPayload reads the collection ID, derives a profile
 * identifier from it, and passes each config record to the Integer-keyed createPayload. That
 * method picks a transformer class by config ID, builds that setting's CommonPayload, and stamps
 * it with the identifier plus a fixed suffix. The non-null results are handed, in order, to
 * createBrowserConfigurations, which wraps their JSON in one array on a new ConfigurationPayload.
 * Failures in either helper are logged and turn into null rather than exceptions, so callers must
 * expect a null payload.
 */
package com.me.bmp.server.transform;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.ConfigurationPayload;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.transform.bookmarkmanager.DO2BookmarkPayload;
import com.me.bmp.server.transform.chrome.DO2ChromeContentPayload;
import com.me.bmp.server.transform.chrome.DO2ChromeProxyPayload;
import com.me.bmp.server.transform.chrome.DO2ChromeSecurityPayload;
import com.me.bmp.server.transform.chrome.DO2ChromeSignInPayload;
import com.me.bmp.server.transform.chrome.DO2ChromeURLAccessPayload;
import com.me.bmp.server.transform.chrome.DO2ChromeURLContentPayload;
import com.me.bmp.server.transform.chrome.DO2ChromeURLSecurityPayload;
import com.me.bmp.server.transform.chrome.DO2HomePageURLPayload;
import com.me.bmp.server.transform.dataleakagepolicy.DataLeakageTransformer;
import com.me.bmp.server.transform.edge.DO2EdgeContentPayload;
import com.me.bmp.server.transform.edge.DO2EdgeSecurityContentPayload;
import com.me.bmp.server.transform.firefox.DO2FirefoxContentPayload;
import com.me.bmp.server.transform.firefox.DO2FirefoxHomepagePayload;
import com.me.bmp.server.transform.firefox.DO2FirefoxProxyPayload;
import com.me.bmp.server.transform.firefox.DO2FirefoxURLAccessTransformer;
import com.me.bmp.server.transform.internetexplorer.DO2IEAddOnPayload;
import com.me.bmp.server.transform.internetexplorer.DO2IEAutoCompletePayload;
import com.me.bmp.server.transform.internetexplorer.DO2IELockDownPayload;
import com.me.bmp.server.transform.internetexplorer.DO2IESecurityPayload;
import com.me.bmp.server.transform.internetexplorer.DO2IESiteToZonePayload;
import com.me.bmp.server.transform.internetexplorer.DO2IEZonesSettingsPayload;
import com.me.bmp.server.transform.threatmanagement.ThreatManagementTransformer;
import com.me.bmp.server.transform.webisolation.applicationgaurd.DefenderAppGaurdPayloadTransformer;
import com.me.bmp.server.transform.webisolation.smartscreen.DefenderSmartScreenPayloadTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class DO2PayloadHandler {
    /**
     * One named java.util.logging logger, shared by every instance; any other class asking for the
     * same name gets this same logger.
     */
    private static final Logger LOGGER = Logger.getLogger("BMPProfileConfigLogger");

    /**
     * Builds a single configuration payload holding the payloads of all given config DOs.
     *
     * @param dataObject Collection DO
     * @param configDOList ConfigData DOs whose payloads are added to this one configuration payload
     * @return Configuration payload for a device
     */
    public ConfigurationPayload createPayload(DataObject dataObject, List configDOList) {
        // Stays null unless createBrowserConfigurations runs, so a DataAccessException from the
        // lookups returns null to the caller.
        ConfigurationPayload configurationPayload = null;
        // Raw list that only ever receives non-null CommonPayload objects, in the same order as
        // configDOList.
        List payloadList = new ArrayList();
        try {
            // A null configDOList throws NullPointerException here, which the DataAccessException
            // catch below does not handle, so it reaches the caller.
            int configSize = configDOList.size();
            // The cast assumes COLLECTION_ID is stored as a Long; a different type throws
            // ClassCastException, which also escapes this method.
            Long collectionID = (Long) dataObject.getFirstValue("Collection", "COLLECTION_ID");
            // Computed once per call and reused as the identifier prefix for every config record
            // in the loop.
            String collectionName = BSPProfileHandler.getProfileIdentifierFromCollectionID(collectionID);
            for (int k = 0; k < configSize; k++) {
                DataObject configDO = (DataObject) configDOList.get(k);
                // A null CONFIG_ID is not checked here; the Integer-keyed createPayload fails on
                // unboxing it, logs, and returns null, so that record is skipped.
                Integer configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
                CommonPayload settingsPayload = createPayload(configId,configDO,collectionName);
                // Unknown config IDs and failed transformers both yield null and are dropped, so
                // the final array holds only the settings that built, with no gaps. For example,
                // three records where the second is unknown give a two-element array.
                if(settingsPayload!=null) {
                    payloadList.add(settingsPayload);
                }
            }
            // Runs even when every setting was dropped; the result is then a payload with no
            // content rather than null.
            configurationPayload = createBrowserConfigurations(dataObject,payloadList);
        } catch (DataAccessException ex) {
            // Only DataAccessException from the DataObject reads is caught here; the log text is
            // kept as written.
            LOGGER.log(Level.SEVERE, "Exception in MDMCloudIAMHandler handleUser() :: ", ex);
        }
        return configurationPayload;
    }

    /**
     * Builds the outer ConfigurationPayload and fills it from the given CommonPayload list,
     * returning null on any exception.
     */
    private ConfigurationPayload createBrowserConfigurations(DataObject dataObject,List payloadJSONList) {
        ConfigurationPayload cfgPayload =null;
        // The catch covers everything, including building the array. Any failure makes this
        // method return null.
        try {
            // COLLECTION_NAME is read separately from the identifier and becomes the payload's
            // display name argument.
            String collectionName = (String) dataObject.getFirstValue("Collection", "COLLECTION_NAME");
            Long collectionId = (Long) dataObject.getFirstValue("Collection", "COLLECTION_ID");
            // Recomputes the same identifier the caller already derived from this collection ID,
            // so both methods agree on the prefix.
            String payloadIdentifier = BSPProfileHandler.getProfileIdentifierFromCollectionID(collectionId);
            // The payload exists from this point on, so a later failure would leave a half-filled
            // object; the catch therefore resets it to null.
            cfgPayload = new ConfigurationPayload(1,payloadIdentifier,collectionName);
            // With an empty list the returned payload has no content array and no UUID set.
            if (payloadJSONList.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i=0; i < payloadJSONList.size() ;i++){
                    // Index i in the JSONArray matches position i in the list, so the array keeps
                    // the order of the config records that survived.
                    array.put(i,((CommonPayload)payloadJSONList.get(i)).getPayloadJSON());
                }
                cfgPayload.setPayloadContent(array);
                // The UUID is the collection ID itself and is only set when there is content to
                // send.
                cfgPayload.setPayloadUUID(collectionId);
            }
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Exception in createAndroidConfigurationPayload", exp);
            // Discards any partly built payload so the caller sees either a complete result or
            // null.
            cfgPayload = null;
        }
        return cfgPayload;
    }

    /**
     * Creates the payload for one config DO, chosen by its config ID.
     * @return CommonPayload, or null for an unknown config ID or on error
     */
    public CommonPayload createPayload(Integer configID,DataObject dataObject,String collectionName) {
        // Remains null when no case matches, so an unlisted config ID quietly returns null and the
        // caller drops it.
        CommonPayload settingsPayload=null;
        try {
            // Switching on an Integer unboxes it, so a null configID throws NullPointerException;
            // the catch logs it and the method returns null.
            switch (configID) {
                case 64000 : {
                    DO2HomePageURLPayload chromepolicy = new DO2HomePageURLPayload();
                    settingsPayload = chromepolicy.createPayload(dataObject);
                    // With a collectionName of P this gives P.Chrome_Homepage_Policy. The other
                    // cases join the same way, with only the suffix changing.
                    String identifier=collectionName+".Chrome_Homepage_Policy";
                    // If the transformer returned null, this call throws NullPointerException;
                    // settingsPayload is already null, so the catch leads to a null return.
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64001 : {
                    DO2ChromeSecurityPayload chromesecuritypolicy = new DO2ChromeSecurityPayload();
                    settingsPayload = chromesecuritypolicy.createPayload(dataObject);
                    String identifier=collectionName+".Chrome_security_Policy";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64002 : {
                    DO2ChromeURLSecurityPayload chromeURLSecurity = new DO2ChromeURLSecurityPayload();
                    settingsPayload = chromeURLSecurity.createPayload(dataObject);
                    String identifier=collectionName+".chrome_url_security_policy";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64003 : {
                    DO2ChromeContentPayload chromecontentpolicy = new DO2ChromeContentPayload();
                    settingsPayload = chromecontentpolicy.createPayload(dataObject);
                    String identifier=collectionName+".chrome_content_policy";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64004 : {
                    DO2ChromeURLContentPayload chromeURLContent = new DO2ChromeURLContentPayload();
                    settingsPayload = chromeURLContent.createPayload(dataObject);
                    String identifier=collectionName+".chrome_url_content_policy";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64005 : {
                    DO2ChromeURLAccessPayload chromeURLAccess = new DO2ChromeURLAccessPayload();
                    settingsPayload = chromeURLAccess.createPayload(dataObject);
                    String identifier=collectionName+".chrome_url_access_policy";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64006 : {
                    DO2ChromeProxyPayload chromeproxy = new DO2ChromeProxyPayload();
                    settingsPayload = chromeproxy.createPayload(dataObject);
                    String identifier=collectionName+".chrome_proxy_policy";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64007 : {
                    DO2ChromeSignInPayload chromesignin = new DO2ChromeSignInPayload();
                    settingsPayload = chromesignin.createPayload(dataObject);
                    String identifier=collectionName+".chrome_sign_in_policy";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                // Config IDs are not contiguous: this case follows 64007 with 64051, and any ID
                // between them falls through to the null result.
                case 64051 : {
                    DO2IEZonesSettingsPayload ieZonePayload = new DO2IEZonesSettingsPayload();
                    settingsPayload = ieZonePayload.createPayload(dataObject);
                    String identifier =collectionName +".ie_zone_payload";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64052 : {
                    DO2IESecurityPayload ieSecurityPayload = new DO2IESecurityPayload();
                    settingsPayload = ieSecurityPayload.createPayload(dataObject);
                    String identifier =collectionName +".ie_security_payload";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64053 : {
                    DO2IELockDownPayload ieLockDownPayload = new DO2IELockDownPayload();
                    settingsPayload = ieLockDownPayload.createPayload(dataObject);
                    String identifier =collectionName +".ie_lockdown_payload";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64054 : {
                    DO2IESiteToZonePayload ieSiteToZonePayload = new DO2IESiteToZonePayload();
                    settingsPayload = ieSiteToZonePayload.createPayload(dataObject);
                    // The trailing S here and in several later suffixes is part of the identifier
                    // text. Changing it changes the identifier this payload carries.
                    String identifier =collectionName +".ie_site_to_zone_payloadS";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64055 : {
                    DO2IEAddOnPayload ieAddonPayload = new DO2IEAddOnPayload();
                    settingsPayload = ieAddonPayload.createPayload(dataObject);
                    String identifier =collectionName +".ie_addon_payloadS";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64075 : {
                    DO2EdgeContentPayload edgePayload = new DO2EdgeContentPayload();
                    settingsPayload = edgePayload.createPayload(dataObject);
                    String identifier =collectionName +".edge_content_payloadS";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64076 : {
                    DO2EdgeSecurityContentPayload edgeSecurityPayload = new DO2EdgeSecurityContentPayload();
                    settingsPayload = edgeSecurityPayload.createPayload(dataObject);
                    String identifier =collectionName +".edge_security_payloadS";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                // Suffix case is not uniform across cases, some mixed case and some lower case,
                // and each is copied into the identifier exactly as written.
                case 64150 :{
                    DefenderSmartScreenPayloadTransformer smartScreenContent = new DefenderSmartScreenPayloadTransformer();
                    settingsPayload = smartScreenContent.createPayload(dataObject);
                    String identifier =collectionName +".defender_smart_screen";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64151 :{
                    DefenderAppGaurdPayloadTransformer appGaurdContent = new DefenderAppGaurdPayloadTransformer();
                    settingsPayload = appGaurdContent.createPayload(dataObject);
                    String identifier =collectionName +".app_gaurd_content";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }

                // Each case creates a fresh transformer instance per call, so no transformer state
                // is shared between config records or between calls.
                case 64200 : {
                    ThreatManagementTransformer threatManagementTransformer = new ThreatManagementTransformer();
                    settingsPayload = threatManagementTransformer.createPayload(dataObject);
                    String identifier =collectionName +".threat_management_content";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64201  : {
                    DataLeakageTransformer dataLeakageTransformer = new DataLeakageTransformer();
                    settingsPayload = dataLeakageTransformer.createPayload(dataObject);
                    String identifier =collectionName +".data_leakage_content";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }

                // ******************* Firefox Payload ************************************************
                case 64300 : {
                    // The Firefox cases follow the same build-then-stamp order as the others; the
                    // identifier is set only after the transformer returns.
                    DO2FirefoxURLAccessTransformer urlAccessTransformerFF = new DO2FirefoxURLAccessTransformer();
                    settingsPayload = urlAccessTransformerFF.createPayload(dataObject);
                    String identifier =collectionName +".ff_url_access_payload";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64301  : {
                    DO2FirefoxHomepagePayload ffHomePage = new DO2FirefoxHomepagePayload();
                    settingsPayload = ffHomePage.createPayload(dataObject);
                    String identifier =collectionName +".ff_homepage_restrictions";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64302 : {
                    DO2FirefoxProxyPayload ffProxy = new DO2FirefoxProxyPayload();
                    settingsPayload = ffProxy.createPayload(dataObject);
                    String identifier =collectionName +".ff_proxy_payload";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }
                case 64303 : {
                    DO2FirefoxContentPayload ff_Content_transformer = new DO2FirefoxContentPayload();
                    settingsPayload = ff_Content_transformer.createPayload(dataObject);
                    String identifier =collectionName +".ff_content_payload";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }

                //***************** Bookmark manager *************************************************
                case 64600 : {
                    // Built like every other case, so a null from this transformer also ends in
                    // the NullPointerException path and a null return.
                    DO2BookmarkPayload bookmarkPayload = new DO2BookmarkPayload();
                    settingsPayload = bookmarkPayload.createPayload(dataObject);
                    String identifier =collectionName +".bookmark_manager_payload";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }

                //****************** IE AutoComplete *********************************************
                case 64700 : {
                    // This is the last mapped ID; anything above it, or any unlisted ID, leaves
                    // settingsPayload null.
                    DO2IEAutoCompletePayload ieAutoCompletePayload = new DO2IEAutoCompletePayload();
                    settingsPayload = ieAutoCompletePayload.createPayload(dataObject);
                    String identifier =collectionName +".ie_autocomplete_payload";
                    settingsPayload.setPayloadIdentifier(identifier);
                    break;
                }

            }
        }catch(Exception exp)
        {
            // Catches every exception from any transformer, so one bad config record is logged and
            // skipped rather than stopping the whole profile.
            LOGGER.log(Level.SEVERE,"Exception in createPayload ",exp);
        }

        // Returns the stamped payload, or null for an unknown ID, a null ID, or a failure before
        // the identifier was set.
        return settingsPayload;
    }

}
