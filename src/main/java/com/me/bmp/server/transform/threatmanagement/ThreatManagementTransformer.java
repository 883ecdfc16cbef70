/*
 * Turns the ThreatPrevention rows of a DataObject into a ThreatPreventionPayload covering browser
 * threat settings across several browsers. createPayload reads fourteen integer columns plus the
 * config item id from each row. Several columns fan out to many payload setters with the same
 * value, while the rest map one to one. A fresh payload is made per row, so the last row wins and
 * an empty table gives null. Content is built only after all setters have run, and the UUID is set
 * after that.
 */
package com.me.bmp.server.transform.threatmanagement;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.threatprevention.ThreatPreventionPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreatManagementTransformer
{
    private static final Logger LOGGER = Logger.getLogger(ThreatManagementTransformer.class.getName());

    /**
     * Exceptions are logged and swallowed without clearing the payload, so a partly filled payload
     * can be returned. This includes a cast failure when a column is not the expected Integer or
     * Long.
     */
    public CommonPayload createPayload(final DataObject dataObject)
    {
        ThreatPreventionPayload payload = null;
        try {
            final Iterator iterator = dataObject.getRows("ThreatPrevention");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                final Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
                final Integer phising = (Integer) row.get("PHISHING");
                final Integer block_bho = (Integer) row.get("BLOCK_BHO");
                final Integer zone_elevation = (Integer) row.get("ZONE_ELEVATION");
                final Integer flash_restriction = (Integer) row.get("FLASH_RESTRICTION");
                final Integer ie_plugin_active_x = (Integer) row.get("IE_PLUGIN_ACTIVE_X");
                final Integer allow_ie_scripting = (Integer) row.get("ALLOW_IE_SCRIPTING");
                final Integer active_x_invalid_signature = (Integer) row.get("INVALID_SIGNATURE_ACTIVEX");
                final Integer certificate_ensurance = (Integer) row.get("CERTIFICATE_ENSURANCE");
                final Integer cert_revoc = (Integer) row.get("CERTIFICATE_REVOCATION");
                final Integer download_restriction = (Integer) row.get("DOWNLOAD_RESTRICTION");
                
                // These last four columns each map to a single setter and are applied only when
                // non-null.
                final Integer safe_browsing_trusted_sources = (Integer) row.get("SAFEBROWSING_TRUSTED_SOURCES");
                final Integer abusive_experience_intervention = (Integer) row.get("ABUSIVE_EXPERIENCE_INTERVENTION");
                final Integer ads_settings = (Integer) row.get("ADS_SETTING_INTRUSIVE_SITES");
                final Integer third_party_blocking = (Integer) row.get("THIRD_PARTY_BLOCKING_ENABLED");
                // A new payload per row discards anything set from the previous row; with rows A
                // then B, only B's values reach the result.
                payload = new ThreatPreventionPayload("1.0", "com.me.bmp.threadpreventionpayload", "Threat Policy");
                // PHISHING drives ten settings at once and passes its integer unchanged to each.
                // For example, a stored 1 becomes 1 for safe browsing, SmartScreen, the V8 and V9
                // flags and Firefox safe browsing alike, while null leaves all ten untouched.
                if (phising != null) {
                    payload.setSafeBrowsingEnabled(phising);
                    payload.setDisableSafeBrowsingProceedAnyway(phising);
                    payload.setPreventSmartScreenPromptOverride(phising);
                    payload.setPreventSmartScreenPromptOverrideForFiles(phising);
                    payload.setAllowSmartScreen(phising);
                    payload.setEnabledV9(phising);
                    payload.setEnabledV8(phising);
                    payload.setPreventOverride(phising);
                    payload.setZoneSmartScreenFilter(phising);
                    payload.setFFSafeBrowsing(phising);
                }
                // CERTIFICATE_ENSURANCE likewise fans out to four certificate-error settings.
                // FLASH_RESTRICTION and DOWNLOAD_RESTRICTION below do the same for four and two
                // settings. In each case every setter gets the identical value, with no
                // per-browser translation in this method.
                if (certificate_ensurance != null) {
                    payload.setWarnOnBadCertRecieving(certificate_ensurance);
                    payload.setSSLErrorOverrideAllowed(certificate_ensurance);
                    payload.setPreventIgnoreCertErrors(certificate_ensurance);
                    payload.setPreventIgnoreCertErrorsInFireFox(certificate_ensurance);
                }
                if (cert_revoc != null) {
                    payload.setCertificateRevocation(cert_revoc);
                }
                if (block_bho != null) {
                    payload.setEnableBrowserExtension(block_bho);
                }
                if (zone_elevation != null) {
                    payload.setFeaturedZoneElevation(zone_elevation);
                }
                if (flash_restriction != null) {
                    payload.setAllowFlash(flash_restriction);
                    payload.setDefaultPluginSettings(flash_restriction);
                    payload.setAllowFlashinFF(flash_restriction);
                    payload.setDisableFlashInIE(flash_restriction);
                }
                if (ie_plugin_active_x != null) {
                    payload.setZoneSettings(ie_plugin_active_x);
                }
                if (allow_ie_scripting != null) {
                    payload.setZoneScripting(allow_ie_scripting);
                }
                if (active_x_invalid_signature != null) {
                    payload.setRunInvalidActiveX(active_x_invalid_signature);
                }
                if (download_restriction != null) {
                    payload.setDownloadRestriction(download_restriction);
                    payload.setZoneFileDownload(download_restriction);
                }
                if (safe_browsing_trusted_sources != null){
                    payload.setSafeBrowsingTrustedSources(safe_browsing_trusted_sources);
                }
                if (abusive_experience_intervention != null){
                    payload.setAbusiveExperienceIntervention(abusive_experience_intervention);
                }
                if (ads_settings != null){
                    payload.setAdsSettings(ads_settings);
                }
                if (third_party_blocking != null){
                    payload.setThirdPartyBlocking(third_party_blocking);
                }
                // Content is built after every setter, so all applied columns are in place before
                // it runs. The UUID is then attached from the config item id, which is not
                // null-checked.
                payload.setPayloadContent();
                payload.setPayloadUUID(configdataItem);
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while creating threat prevention payload", ex);
        }
        return payload;
    }
}
