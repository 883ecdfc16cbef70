/*
 * Builds a per-zone Internet Explorer policy object for the IE_ZONES_POLICY type. A zone id is set
 * first with setZoneId, and each zone setter then stores String.valueOf of its Integer under a key
 * of the form Zones\<id>\<code>. The id is read at the moment of each put, not when the payload is
 * handed on. A few setters write unprefixed keys that ignore the zone id, and
 * setZoneConfiguredSitesGroups records a site group under a key chosen by the id.
 * setPayloadContent() passes the object built so far to the inherited
 * setPayloadContent(JSONObject).
 */
package com.me.bmp.server.payload.internetexplorer;

import com.me.bmp.server.payload.CommonPayload;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IEZonePayload extends CommonPayload {

    /**
     * Shared by all setters. A key written twice keeps only the last value, while keys for
     * different zone ids sit side by side.
     */
    JSONObject payload = new JSONObject();
    /**
     * Defaults to -1, so zone setters called before setZoneId produce keys such as Zones\-1\1001,
     * and setZoneConfiguredSitesGroups adds no site key for this id.
     */
    Integer zone_Id =-1;

    public IEZonePayload() {
    }

    public IEZonePayload(String PayloadVersion, String PayloadIdentifier, String PayloadDisplayName) throws JSONException {
        super(PayloadVersion, "IE_ZONES_POLICY", PayloadIdentifier, PayloadDisplayName);
    }

    /**
     * Affects only puts made after this call; keys already written under an earlier id stay in the
     * object, so switching ids between calls mixes several zones in one payload. A null id makes
     * the zone keys read Zones\null\..., and setZoneConfiguredSitesGroups then throws
     * NullPointerException when its switch unboxes the id.
     */
    public void setZoneId(Integer zone_Id) {
        this.zone_Id = zone_Id;
    }

    public void setSignedActiveXControls(Integer value) throws JSONException {
        // With zone id 2 and value 3, the key becomes Zones\2\1001 and the stored value is "3";
        // the double backslash in the literal is one backslash in the key.
        payload.put("Zones\\" + zone_Id + "\\1001", String.valueOf(value));
    }

    public void setUnSignedActiveXControls(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1004", String.valueOf(value));
    }

    public void setRunActiveXControls(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1200", String.valueOf(value));
    }

    public void setIntializeAndScriptActiveXMarkedNotSafe(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1201", String.valueOf(value));
    }

    public void setAllowScriptingForWebBrowser(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1206", String.valueOf(value));
    }

    public void setPreviouslyUnusedActiveXWithoutPrompt(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1208", String.valueOf(value));
    }

    public void setAllowScriptlets(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1209", String.valueOf(value));
    }

    public void setOverridePerSiteActiveX(Integer value) throws JSONException {
        // The code after the zone id is fixed text, so codes that contain letters, such as 120A,
        // are kept exactly as written.
        payload.put("Zones\\" + zone_Id + "\\120A", String.valueOf(value));
    }

    public void setActiveScripting(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1400", String.valueOf(value));
    }

    public void setScriptingOfJavaApplets(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1402", String.valueOf(value));
    }

    public void setScriptActiveXMarkedForSafe(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1405", String.valueOf(value));
    }

    public void setAccessDataSourceAcrossDomain(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1406", String.valueOf(value));
    }

    public void setAllowProgrammaticClipBoardAccess(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1407", String.valueOf(value));
    }

    public void setEnableXssFilter(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1409", String.valueOf(value));
    }

    public void setSubmitNonEncrpytedForm(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1601", String.valueOf(value));
    }

    public void setFontDownload(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1604", String.valueOf(value));
    }

    public void setUserDataPersistence(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1606", String.valueOf(value));
    }

    public void setNavigateSubFrames(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1607", String.valueOf(value));
    }

    public void setAllowMetaRefresh(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1608", String.valueOf(value));
    }

    public void setDisplayMixedContent(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1609", String.valueOf(value));
    }

    public void setIncludeLocDirecPath(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\160A", String.valueOf(value));
    }

    public void setInstallationOfDesktopItems(Integer value) throws JSONException {
        // Every zone setter follows the same template and differs only in its trailing code
        // string, so a new option needs a new method with its own code.
        payload.put("Zones\\" + zone_Id + "\\1800", String.valueOf(value));
    }

    public void setDragDropCopyPaste(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1802", String.valueOf(value));
    }

    public void setFileDownload(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1803", String.valueOf(value));
    }

    public void setLaunchingProgramsAndFiles(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1804", String.valueOf(value));
    }

    public void setLaunchingApplicationAndUnsafeFiles(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1806", String.valueOf(value));
    }

    public void setUsePopUpBlocker(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1809", String.valueOf(value));
    }

    public void setDontPromptClientCert(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1A04", String.valueOf(value));
    }

    public void setBinaryAndScriptBehaviour(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2000", String.valueOf(value));
    }

    public void setRunComponentSignedWithAuthenticode(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2001", String.valueOf(value));
    }

    public void setRunComponentNotSignedWithAuthenticode(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2004", String.valueOf(value));
    }

    public void setOpenFilesBasedOnContent(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2100", String.valueOf(value));
    }

    public void setLessPrevilegedNavigateZone(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2101", String.valueOf(value));
    }

    public void setScriptIniatedWithoutSizeOrPos(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2102", String.valueOf(value));
    }

    public void setStatusBarUpdateViaScript(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2103", String.valueOf(value));
    }

    public void setWindowsToOpenWithoutStatusAndAddrBar(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2104", String.valueOf(value));
    }

    public void setAllowWindowsToPromptForInfoUsingScript(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2105", String.valueOf(value));
    }

    public void setAutoPromptingForFileDownload(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2200", String.valueOf(value));
    }

    public void setAutomaticPromptingForActiveX(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2201", String.valueOf(value));
    }

    public void setAllowWebToUseRestrictedProtocols(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2300", String.valueOf(value));
    }

    public void setUseSmartScreen(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2301", String.valueOf(value));
    }

    public void setXAMLBrowserApplication(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2400", String.valueOf(value));
    }

    public void setXPSDocuments(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2401", String.valueOf(value));
    }

    public void setLooseXAML(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2402", String.valueOf(value));
    }

    public void setAllowDraggingBetweenContentInSameWin(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2708", String.valueOf(value));
    }

    public void setAllowDraggingBetweenContentInSepWin(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\2709", String.valueOf(value));
    }

    public void setLogon(Integer value) throws JSONException {
        payload.put("Zones\\" + zone_Id + "\\1A00", String.valueOf(value));
    }

    public void setAutoDetect(Integer value) throws JSONException {
        // From here on the keys carry no zone prefix. Their values are therefore the same whatever
        // setZoneId was given, and a later call replaces the earlier one even after the zone id
        // changes.
        payload.put("AutoDetect", String.valueOf(value));
    }

    public void setUNCAsIntranet(Integer value) throws JSONException {
        payload.put("UNCAsIntranet", String.valueOf(value));
    }

    public void setProxyByPass(Integer value) throws JSONException {
        payload.put("ProxyByPass", String.valueOf(value));
    }

    public void setIntranetName(Integer value) throws JSONException {
        payload.put("IntranetName", String.valueOf(value));
    }

    public void setSecurityZonesMapEdit(Integer value) throws JSONException {
        // This is the same key that IESiteToZonePayload.setSecurityZonesMapEdit writes, so both
        // payload types carry this setting under one name.
        payload.put("Security_zones_map_edit", String.valueOf(value));
    }

    public void setSecurityOptionsEdit(Integer value) throws JSONException {
        payload.put("Security_options_edit", String.valueOf(value));
    }

    public void setZoneConfiguredSitesGroups(JSONArray groups) {
        try {
            // Ids 1, 2 and 4 pick intranet_sites, trusted_sites and restricted_sites. Any other
            // id, including the default -1, adds no site key and leaves groups unread, so an empty
            // array causes no error there.
            switch (zone_Id) {
                case 1:
                    // Only the first element is read: for zone 1 with groups ["g1","g2"],
                    // intranet_sites becomes "g1" and g2 is dropped.
                    payload.put("intranet_sites", String.valueOf(groups.get(0)));
                    break;
                case 2:
                    payload.put("trusted_sites", String.valueOf(groups.get(0)));
                    break;
                case 4:
                    payload.put("restricted_sites", String.valueOf(groups.get(0)));
                    break;
            }
            // Written for every zone id once the switch completes, but skipped when groups.get(0)
            // throws for an empty array in zones 1, 2 or 4.
            payload.put("ListBox_Support_ZoneMapKey","1");
        } catch (JSONException e) {
            java.util.logging.Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in publishing payload", e);
        }
    }

    @Override
    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }
}
