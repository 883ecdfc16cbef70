/*
 * Turns the ChromeHomePageRestrictions rows of a DataObject into one ChromeHomepagePayload.
 * createPayload walks the rows in iterator order and reads every column of each row. For each row
 * it creates a new payload, copies in only the columns that are non-null, calls setPayloadContent,
 * and sets the row's CONFIG_DATA_ITEM_ID as the payload UUID. Each row replaces the previous
 * payload, so the caller gets the one built from the last row, or null when the table gives no
 * rows. Failures are logged at SEVERE and swallowed rather than thrown.
 */
package com.me.bmp.server.transform.chrome;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.chrome.ChromeHomepagePayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2HomePageURLPayload
{
    public CommonPayload createPayload(DataObject dataObject)
    {
        // Stays null when there are no rows, and that null is what the caller gets back.
        CommonPayload payload = null;
        try
        {
            Iterator columns = dataObject.getRows("ChromeHomePageRestrictions");
            while(columns.hasNext())
            {
                Row rRow = (Row) columns.next();
                // Column values are cast directly, so a column holding another type throws
                // ClassCastException, which ends the loop and lands in the catch below.
                Long configDataItemId = (Long) rRow.get("CONFIG_DATA_ITEM_ID");

                String strHomepage =  (String) rRow.get("HOME_PAGE_LOCATION");
                Integer nHomepageIsNewtabpage =  (Integer) rRow.get("HOME_PAGE_IS_NEWTABPAGE");
                Integer nRestoreOnStartup =  (Integer) rRow.get("RESTORE_ON_STARTUP");
                String nRestoreOnStartupURLs =  (String) rRow.get("RESTORE_ON_STARTUP_URLS");

                Integer nImportAutofillFormdata =  (Integer) rRow.get("IMPORT_AUTOFILL_FORM_DATA");
                Integer nImportBookmarks =  (Integer) rRow.get("IMPORT_BOOKMARKS");
                Integer nImportHistory =  (Integer) rRow.get("IMPORT_HISTORY");
                Integer nImporthomepage =  (Integer) rRow.get("IMPORT_HOME_PAGE");
                Integer nImportSavedPasswords =  (Integer) rRow.get("IMPORT_SAVED_PASSWORDS");
                Integer nImportSearchEngine =  (Integer) rRow.get("IMPORT_SEARCH_ENGINE");


                // A fresh payload per row means nothing carries over between rows: with rows keyed
                // 5 and 9, the returned object holds only row 9's values and UUID 9.
                payload = new ChromeHomepagePayload("1.0", "bmp.chromehomepagepayload", "chrome Security Policy");
                // Each setter runs only when its column has a value, so a null column leaves that
                // field as the constructor set it.
                if(strHomepage != null){
                    ((ChromeHomepagePayload)payload).setHomepageLocation(strHomepage);
                }
                if(nHomepageIsNewtabpage != null){
                    ((ChromeHomepagePayload)payload).setHomepageIsNewTabPage(nHomepageIsNewtabpage);
                }
                if(nRestoreOnStartup != null){
                    ((ChromeHomepagePayload)payload).setRestoreOnStartup(nRestoreOnStartup);
                }
                if(nRestoreOnStartupURLs != null){
                    ((ChromeHomepagePayload)payload).setRestoreOnStartupURLs(nRestoreOnStartupURLs);
                }
                if(nImportAutofillFormdata != null){
                    ((ChromeHomepagePayload)payload).setImportAutofillFormData(nImportAutofillFormdata);
                }
                if(nImportBookmarks != null){
                    ((ChromeHomepagePayload)payload).setImportBookmarks(nImportBookmarks);
                }
                if(nImportHistory != null){
                    ((ChromeHomepagePayload)payload).setImportHistory(nImportHistory);
                }
                if(nImporthomepage != null){
                    ((ChromeHomepagePayload)payload).setImportHomepage(nImporthomepage);
                }
                if(nImportSavedPasswords != null){
                    ((ChromeHomepagePayload)payload).setImportSavedPasswords(nImportSavedPasswords);
                }
                if(nImportSearchEngine != null){
                    ((ChromeHomepagePayload)payload).setImportSearchEngine(nImportSearchEngine);
                }
                // Runs once per row after all of that row's setters, and the UUID is then taken
                // from the same row.
                payload.setPayloadContent();
                payload.setPayloadUUID(configDataItemId);
            }
        }
        catch (Exception e)
        {
            // Because the exception is swallowed, the caller can get back an earlier row's
            // finished payload, or the current row's partly filled one if a setter threw after it
            // was created.
            Logger.getLogger(DO2HomePageURLPayload.class.getName()).log(Level.SEVERE, "Exception while reading ChromeHomePageRestrictions rows", e);
        }
        return payload;
    }
}
