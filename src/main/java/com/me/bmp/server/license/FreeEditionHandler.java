/*
 * Lazily created singleton that cuts the set of managed computers down to a given list of device
 * ids. updateFreeEditionComputerDetails first checks the list size against the license's computer
 * count. It then sets the listed computers' MANAGED_STATUS to 61, removes every other managed
 * computer through SoMUtil, and deletes ManagedResourceBsp rows outside the list before refreshing
 * agent component settings. The DC add-on variant skips the count check; it hands the ids to
 * SoMUtil and passes them to the add-on handler for BrowserSecurity with status "2". Both methods
 * set the skip-customer-filter thread local before their lookups and catch all exceptions.
 */
package com.me.bmp.server.license;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.addons.AddOnHandler;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeEditionHandler extends com.me.devicemanagement.framework.server.license.FreeEditionHandler
{
    private static FreeEditionHandler freeedition=null;
    Logger logger = Logger.getLogger("BSPLicenseLogger");
    private FreeEditionHandler()
    {
        
    }
    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized FreeEditionHandler getInstance()
    {
        if(freeedition==null)
        {
            freeedition=new FreeEditionHandler();
        }
        return freeedition;
    }
    
    @Override 
    public boolean updateFreeEditionComputerDetails(JSONArray device_ids) throws Exception
    {
        // The flag stays false, and nothing is changed, when device_ids is null or exceeds the
        // licensed count.
        boolean updated = false;
        try{
            // The user id is read before any change and later passed to removeComputers.
            Long currentlyLoggedInUserId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            if( device_ids!=null  )
            {
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                String noOfComps = new BMPLicenseImpl().getNoOfComputersManaged();
                // "unlimited" short-circuits the check; otherwise the value is parsed as an int. A
                // limit of "25" with 26 ids fails, and a non-numeric value throws into the catch,
                // returning false.
                if(noOfComps.equalsIgnoreCase("unlimited") || device_ids.length() <= Integer.parseInt(noOfComps))
                {
                    // When device_ids is empty, crit stays null and is passed unchanged to
                    // getSoMResourceIDs below.
                    Criteria crit = null;
                    if(device_ids.length() > 0)
                    {
                        logger.log(Level.INFO, "computerArr.length :" + (device_ids.length()));
                        if(device_ids.length() > 0)
                        {
                            Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), JSONUtil.getInstance().convertLongJSONArrayTOList(device_ids).toArray(), QueryConstants.IN);
                            // Narrows the requested device ids to those SoMUtil reports for the
                            // Resource criteria.
                            List resIDList = SoMUtil.getInstance().getSoMResourceIDs(criteria);
                            logger.log(Level.INFO, "resIDList :" + resIDList);
                            Object[] obj = resIDList.toArray();
                            // The same criteria drives the read here, the status update and,
                            // inverted with NOT_IN, the removal set.
                            Criteria objCri = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), obj, QueryConstants.IN);
                            DataObject resourceDO = SoMUtil.getInstance().getAllSoMComputer(objCri);
                            Iterator resourceItr = resourceDO.getRows("Resource");
                            List<com.me.devicemanagement.framework.server.admin.SoMEvent> somEventList = new ArrayList<com.me.devicemanagement.framework.server.admin.SoMEvent>();
                            while( resourceItr.hasNext() )
                            {
                                Row resourceRow = (Row)resourceItr.next();
                                Row managedCompRow = resourceDO.getRow("ManagedComputer", resourceRow);
                                // Only computers with MANAGED_STATUS 62 go into somEventList,
                                // which is used solely for the log message below.
                                if(((Integer)managedCompRow.get("MANAGED_STATUS")).intValue() == 62)
                                {
                                    com.me.devicemanagement.framework.server.admin.SoMEvent somEvent = new com.me.devicemanagement.framework.server.admin.SoMEvent((Long)resourceRow.get("RESOURCE_ID"), (Long)resourceRow.get("CUSTOMER_ID"));
                                    somEventList.add(somEvent);
                                }

                            }
                            com.me.devicemanagement.framework.server.admin.SoMEvent[] somEventArr = new com.me.devicemanagement.framework.server.admin.SoMEvent[somEventList.size()];
                            UpdateQuery managedStatusQuery = new UpdateQueryImpl("ManagedComputer");
                            managedStatusQuery.setCriteria(objCri);
                            // Every matched computer is set to 61, whatever its previous status.
                            managedStatusQuery.setUpdateColumn("MANAGED_STATUS",61);

                            DataAccess.update(managedStatusQuery);

                            SoMHandler.getInstance().updateHasManagedComputers();
                            Logger.getLogger("BSPSoMLogger").log(Level.INFO, "Migrating to Free editions, calling computers managed..For res list "+somEventList);

                            // The complement of the kept ids: these are the computers removed
                            // below.
                            crit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), obj, QueryConstants.NOT_IN);
                        }
                    }
                    List resID = SoMUtil.getInstance().getSoMResourceIDs(crit);
                    Object[] object = resID.toArray();
                    // Removal is recorded against the user id captured at the start.
                    SoMUtil.getInstance().removeComputers(object, currentlyLoggedInUserId);
                    // BSP rows are kept only for the ids in the original device_ids array, not the
                    // narrowed SoM list.
                    Criteria cri = new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"), JSONUtil.getInstance().convertLongJSONArrayTOList(device_ids).toArray(), QueryConstants.NOT_IN);
                    DataAccess.delete("ManagedResourceBsp", cri);
                    logger.log(Level.INFO, "Computer removed from SOM successfully");
                    updated = true;
                }
                // Runs only after the removal path completed and set updated.
                if(updated)
                {
                    Properties prop = new Properties();
                    prop.put("userName", "DC-SYSTEM-USER");
                    prop.put("IS_FULL_SUMMARY", "true");
                    AgentUtil agentutil = new com.adventnet.sym.server.agent.AgentUtil();
                    agentutil.updateComponentSettings("1", "1");
                }

            }
            
        }
        catch(Exception ex)
        {
            // Only the exception text is logged, with no stack trace. The return value is false if
            // the failure came before updated was set and true if it came during the settings
            // refresh.
            logger.log(Level.SEVERE, " Exception occured while removing computers" + ex);
        }
        return updated;
         
    }

    /**
     * There is no null check: a null device_ids throws at the log call and is caught, so the
     * method returns false.
     */
    public boolean updateFreeEditionComputerDetailsForDCAddOn(JSONArray device_ids) throws Exception
    {
        boolean updated = false;
        try{
            ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            Criteria crit = null;
            logger.log(Level.INFO, "computerArr.length :" + (device_ids.length()));

            // The ids are converted into a Long array sized to the JSON array length before being
            // handed to SoMUtil.
            SoMUtil.getInstance().updateFreeComputersForAddons((Long[]) JSONUtil.getInstance().convertLongJSONArrayTOList(device_ids).toArray(new Long[device_ids.length()]));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("add_on_name","BrowserSecurity");
            // Status is sent as the string "2", not as a number.
            jsonObject.put("status","2");
            jsonObject.put("resource_ids",device_ids);
            AddOnHandler.getInstance().enableOrDisbaleAddOns(jsonObject);
            updated = true;


        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, " Exception occured while removing computers" + ex);
        }
        return updated;

    }
    
}
