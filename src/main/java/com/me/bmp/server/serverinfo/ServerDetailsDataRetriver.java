/*
 * Gathers server diagnostics into one JSON object under the keys heapinfo, sysinfo, productinfo,
 * serverinfo and databaseInfo, filled in that order. Values come from the Java runtime, system
 * properties, product and installation properties and framework status helpers. Everything runs
 * inside one try block, so an exception is logged to BMPConfigurationLogger and the object is
 * returned with whatever keys were already set. A few lookups have their own try, so their failure
 * drops only one key.
 */
package com.me.bmp.server.serverinfo;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.onpremise.server.status.SysStatusHandler;
import com.me.devicemanagement.onpremise.server.util.DBUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.devicemanagement.onpremise.webclient.support.SupportAction;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerDetailsDataRetriver
{
    public ServerDetailsDataRetriver()
    {

    }

    public JSONObject getServerDetails()
    {
        JSONObject json = new JSONObject();
        
        try
        {
            // Heap and system info go first, so they are present even if a later product lookup
            // throws.
            loadHeapInfo(json);
            loadSystemInfo(json);
            JSONObject productinfo = new JSONObject();
            productinfo.put("productname", ProductUrlLoader.getInstance().getValue("productname"));
            productinfo.put("productID", ProductUrlLoader.getInstance().getValue("productcode"));
            productinfo.put("productversion", SyMUtil.getProductProperty("productversion"));
            String dcProductArch = StartupUtil.dcProductArch();
            
            dcProductArch = (dcProductArch == null) ? "--" : dcProductArch;
            productinfo.put("productarchitecture", dcProductArch);
            productinfo.put("vendor", "ZOHO Corp.");
            productinfo.put("vendorurl", I18N.getMsg("dc.vendor.website.zohocorp", new Object[0]));
            productinfo.put("buildnumber", SyMUtil.getProductProperty("buildnumber"));
            productinfo.put("agentVersion", SyMUtil.getProductProperty("agentversion"));
            productinfo.put("macagentVersion", SyMUtil.getProductProperty("macagentversion"));
            productinfo.put("linuxagentVersion", SyMUtil.getProductProperty("linuxagentversion"));
            productinfo.put("dsVersion", SyMUtil.getProductProperty("distributionserversion"));
            
            final String installationdateInLong = SyMUtil.getInstallationProperty("it");
            // A missing or empty "it" property gives "--"; a non-numeric value makes new Long
            // throw NumberFormatException, which the outer catch logs, so productinfo and every
            // later key are left out.
            if (installationdateInLong != null && !installationdateInLong.equals("")) {
                final long instDate = new Long(installationdateInLong);
                Long instalLongDate = Long.valueOf(instDate);
                productinfo.put("builddate", Utils.getEventTime(instalLongDate));
            }
            else {
                productinfo.put("builddate", "--");
            }

            productinfo.put("isDemoMode", String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode()));
            json.put("productinfo", productinfo);
            JSONObject serverinfo = new JSONObject();
            serverinfo.put("javaversion", System.getProperty("java.vm.version"));
            serverinfo.put("serverstarttime",Utils.getEventTime(new Long(SysStatusHandler.getServerStartTime())));
            try {
                // Takes the parent of the canonical working directory; if that directory is a
                // root, getParent returns null, path.length() throws, and the inner catch logs it
                // so only workingdir is missing.
                final File f = new File(".");
                String path = f.getCanonicalPath();
                final File f2 = new File(path);
                path = f2.getParent();
                int length = path.length();
                // Paths over 33 characters are rebuilt from their segments: segments join into a
                // chunk until adding the next would pass 33 characters, then the chunk plus
                // File.separator moves to originalName and the segment starts a new chunk. For
                // segments of lengths 2, 20 and 15, the first two make a 23-character chunk
                // including its separator; 23+15=38 exceeds 33, so that chunk is flushed and the
                // 15-character segment begins the last chunk.
                if(length>33){
                    // The regex matches a single backslash, so only backslash separators split the
                    // path.
                    String[] resultNames = path.split("\\\\");
                    String temp = "";
                    String originalName = "";
                    for (int i = 0; i < resultNames.length; i++) {
                        // The length test leaves out the separator that would be inserted.
                        if ((temp + resultNames[i]).length() > 33) {
                            originalName+=temp+File.separator;
                            temp = resultNames[i];

                        } else if(temp.equals("")){
                            temp = resultNames[i];
                        }else{
                            temp = temp + File.separator + resultNames[i];
                        }
                    }
                    path = originalName + temp;
                }
                serverinfo.put("workingdir", path);
            }
            catch (Exception exc) {
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, null, exc);
            }
            serverinfo.put("lastStatusTime", Utils.getEventTime(new Long(SysStatusHandler.getLastStatusCalTime())));
            serverinfo.put("serverName", SysStatusHandler.getServerName());
            serverinfo.put("serverPort", String.valueOf(9393));
            serverinfo.put("serverHttpsPort", String.valueOf(9393));
            // Uses the same start-time value as serverstarttime.
            serverinfo.put("serverUpTime",Utils.getEventTime(new Long(SysStatusHandler.getServerStartTime())));
            try
            {
                // Resolves the status handler's server name; on failure it logs at INFO and
                // serverIp is simply omitted.
                InetAddress machine = InetAddress.getByName(SysStatusHandler.getServerName());
                serverinfo.put("serverIp", machine.getHostAddress());
            }
            catch (Exception exp)
            {
                Logger.getLogger("BMPConfigurationLogger").log(Level.INFO, "Exception occured while getting the server ipaddress "+exp);
            }
            
            serverinfo.put("serverNotificationPort", BSPUtil.getNSPort());
            json.put("serverinfo", serverinfo);
            Map dbProps = DBUtil.getDBServerProperties();
            // The property Map is stored under databaseInfo; as the last step, a failure here
            // loses only this key.
            json.put("databaseInfo", dbProps);


        }
        catch (Exception ex)
        {

            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, ex.getMessage(), ex);

        }
        return json;
    }

    /**
     * Converts each figure to whole MiB by integer division before subtracting, so used is the
     * difference of rounded values: 512.9 MiB total and 100.6 MiB free give 512, 100 and used 412.
     * All three are stored as strings.
     */
    public void loadHeapInfo(JSONObject json) throws JSONException{
        Runtime heap = Runtime.getRuntime();
        long total = heap.totalMemory(); // the total size of the heap
        total = total / (1024 * 1024);
        long free = heap.freeMemory(); // the currently available space in the heap
        free = free / (1024 * 1024);
        long used = total - free; // difference is how much you've used.

        JSONObject heapinfo = new JSONObject();
        heapinfo.put("totalmemory", new Long(total).toString());
        heapinfo.put("usedmemory", new Long(used).toString());
        heapinfo.put("freememory", new Long(free).toString());
        json.put("heapinfo", heapinfo);
    }

    /**
     * Only the hostname and osname lookups are guarded; each failure is logged and drops just that
     * key, while a JSONException from the remaining puts reaches getServerDetails and ends it.
     */
    private void loadSystemInfo(JSONObject json) throws JSONException
    {
        JSONObject sysinfo = new JSONObject();
        try
        {
            InetAddress add = InetAddress.getLocalHost();
            sysinfo.put("hostname", add.getHostName());
        }
        catch (UnknownHostException ex)
        {
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, null, ex);
        }
        try
        {
            sysinfo.put("osname", SyMUtil.getServerOS());
        }
        catch (Exception e)
        {
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, null, e);
        }
        sysinfo.put("osversion", System.getProperty("os.version"));
        sysinfo.put("systemtime", Utils.getTime(Long.valueOf(System.currentTimeMillis())));
        String hosted_at = SupportAction.getServerHostedAt();
        sysinfo.put("hosted_at", hosted_at);
        json.put("sysinfo", sysinfo);
    }

}
