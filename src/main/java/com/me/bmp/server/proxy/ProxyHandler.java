/*
 * Stores, reads back and tests the server's HTTP and FTP proxy settings, and starts and reports
 * the domain exception list validation. Saving translates the request's upper-case keys into the
 * map SettingsUtil expects, then returns the settings as read back by getProxySettings. Proxy
 * testing records its outcome in SyM parameters and in the DownloadManager singleton, whose proxy
 * type getProxySettings reads when no proxy row is stored. Validation runs asynchronously through
 * the scheduler and is tracked only through the bmp_domain_validation parameter, which
 * getValidationStatus reports.
 */
package com.me.bmp.server.proxy;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.SSLUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.webclient.settings.SettingsUtil;
import com.me.mdm.http.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler class for proxy configuration.
 * Used for saving proxy details, getting stored proxy Details and validating proxy. 
 *
 */
public class ProxyHandler {
    
    Logger proxyLogger = Logger.getLogger("BMPConfigurationLogger");
    
     public ProxyHandler()
    {
    }
    
    /**
     * Saves Proxy Details to the database.
     * @param proxyDetais JSONObject containing Proxy Details.
     * @return JSONObject containing the stored Proxy Settings after the save.
     */
    public JSONObject saveProxyDetails(JSONObject proxyDetais)
    throws JSONException, Exception
    {
        // Outer map whose only entry, under "proxyF", carries the translated settings to
        // SettingsUtil.saveProxyAPI.
        HashMap proxy = new HashMap();
        HashMap proxyHash = new HashMap();
        // PROXY_TYPE is read with get, so a request without it throws JSONException; every other
        // key uses opt and becomes null when absent.
        proxyHash.put("proxyType", proxyDetais.get("PROXY_TYPE"));
        proxyHash.put("proxyHost", proxyDetais.opt("PROXY_HOST"));
        proxyHash.put("proxyPort", proxyDetais.opt("PROXY_PORT"));
        proxyHash.put("proxyScript", proxyDetais.opt("PROXY_SCRIPT"));
        proxyHash.put("userName", proxyDetais.opt("USER_NAME"));
        proxyHash.put("password", proxyDetais.opt("PASSWORD"));
        // An absent IS_PASSWORD_MODIFIED counts as true, while an absent IS_FTP_PASSWORD_MODIFIED
        // stays null.
        proxyHash.put("isPasswordModified", proxyDetais.optBoolean("IS_PASSWORD_MODIFIED", true));
        proxyHash.put("isFtpPasswordModified", proxyDetais.opt("IS_FTP_PASSWORD_MODIFIED"));
        // The currently stored passwords travel alongside the new values under separate keys; a
        // slot is null when no stored password qualifies.
        Object[] storedPasswords = getStoredProxyPasswords();
        proxyHash.put("temporary_value", storedPasswords[0]);
        proxyHash.put("ftp_temporary_value", storedPasswords[1]);

        proxyHash.put("ftp_same_as_http", proxyDetais.optBoolean("FTP_SAME_AS_HTTP", false));
        proxyHash.put("ftpProxyUserName", proxyDetais.opt("FTP_PROXY_USER_NAME"));
        proxyHash.put("ftpProxyPassword", proxyDetais.opt("FTP_PROXY_PASSWORD"));
        proxyHash.put("ftpProxyHost", proxyDetais.opt("FTP_PROXY_HOST"));
        proxyHash.put("ftpProxyPort", proxyDetais.opt("FTP_PROXY_PORT"));

        proxy.put("proxyF", proxyHash);

        SettingsUtil.saveProxyAPI(proxy, false);
        // Reading back from the database makes the reply show what is now stored rather than echo
        // the request.
        return getProxySettings();
    }

    /**
     * Reads the currently stored HTTP and FTP proxy passwords.
     * @return array holding the HTTP password at index 0 and the FTP password at index 1.
     */
    private Object[] getStoredProxyPasswords() throws Exception
    {
        Object[] passwords = new Object[2];
        DataObject proxyDetails = SettingsUtil.getProxyDO();
        // A null or empty proxy configuration leaves both slots null.
        if(proxyDetails != null && !proxyDetails.isEmpty())
        {
            Row proxyRow = proxyDetails.getRow("ProxyConfiguration");
            String userName = (String) proxyRow.get("HTTPPROXYUSER");
            // The HTTP password is taken only when a non-empty HTTP user is stored, and the FTP
            // password only when an FTP host is stored.
            if(userName != null && !userName.equals(""))
            {
                passwords[0] = proxyRow.get("HTTPPROXYPASSWORD");
            }
            if(proxyRow.get("FTPPROXYHOST") != null)
            {
                passwords[1] = proxyRow.get("FTPPROXYPASSWORD");
            }
        }
        return passwords;
    }

    /**
     * Retrieves Proxy Settings from the database.
     * @return JSONObject containing the Proxy Settings.
     */
    public JSONObject getProxySettings()
    {
        JSONObject response = new JSONObject();
        // Both flags start true but are set false as soon as a stored row exists, and each is
        // written to the response only inside its own branch.
        Boolean isPwdAvail = Boolean.TRUE;
        Boolean isFtpPwdAvail = Boolean.TRUE;
        try
        {
            DataObject proxyDetails = SettingsUtil.getProxyDO();
            // A null DataObject throws here and reaches the generic catch, which turns it into a
            // 500 HttpException.
            if(!proxyDetails.isEmpty())
            {
                Row proxyRow = proxyDetails.getRow("ProxyConfiguration");
                response.put("proxy_host", proxyRow.get("HTTPPROXYHOST"));
                response.put("proxy_port", proxyRow.get("HTTPPROXYPORT"));
                response.put("proxy_script", proxyRow.get("PROXYSCRIPT"));
                String userName = (String) proxyRow.get("HTTPPROXYUSER");
                isPwdAvail = Boolean.FALSE;
                isFtpPwdAvail = Boolean.FALSE;
                // user_name and is_password_avail appear only when a non-empty HTTP user is
                // stored; the flag is true only when a non-empty password is stored with it.
                if(userName!=null && !userName.equals(""))
                {
                    response.put("user_name", proxyRow.get("HTTPPROXYUSER"));
                    String passwordhttp = (String) proxyRow.get("HTTPPROXYPASSWORD");
                    if(passwordhttp!=null && !passwordhttp.equals("")) {
                        isPwdAvail = Boolean.TRUE;
                    }
                    response.put("is_password_avail", isPwdAvail);
                }
                // A stored FTP host sets ftp_same_as_http to true and adds the FTP fields; with
                // none, the value is false and no FTP fields are sent.
                if(proxyRow.get("FTPPROXYHOST")!=null)
                {
                    response.put("ftp_same_as_http", true);
                    response.put("ftp_proxy_host", proxyRow.get("FTPPROXYHOST"));
                    response.put("ftp_proxy_port", proxyRow.get("FTPPROXYPORT"));
                    response.put("ftp_proxy_user_name", proxyRow.get("FTPPROXYUSER"));
                    String passwordftp = (String) proxyRow.get("FTPPROXYPASSWORD");
                    if(passwordftp!=null && !passwordftp.equals("")) {
                        isFtpPwdAvail = Boolean.TRUE;
                    }
                    response.put("is_ftp_password_avail", isFtpPwdAvail);
                }
                else
                {
                    response.put("ftp_same_as_http", false);
                }
                // A script-enabled row reports proxyType 4, and otherwise the row leaves proxyType
                // unset. A null PROXYSCRIPT_ENABLED throws on intValue and becomes a 500 error.
                if(((Integer) proxyRow.get("PROXYSCRIPT_ENABLED")).intValue() == 1)
                {
                    response.put("proxyType", new Integer(4));
                }
            }
            String proxy_defined = SyMUtil.getSyMParameter("proxy_defined");
            response.put("proxy_defined", proxy_defined);
            // With no stored row but proxy_defined "true", the type comes from DownloadManager: 3
            // is reported as 3, and any other value as 1.
            if(proxyDetails.isEmpty() && "true".equals(proxy_defined))
            {
                // The returned instance is discarded; only the static proxyType field is read
                // afterwards.
                DownloadManager.getInstance();
                int proxyType = DownloadManager.proxyType;
                if(proxyType == 3)
                {
                    response.put("proxyType", new Integer(3));
                } else
                {
                    response.put("proxyType", new Integer(1));
                }
            }
        }
        catch(DataAccessException ex)
        {
            // Both kinds of failure become a 500 HttpException carrying the underlying message.
            throw new HttpException(500, ex.getMessage());
        }
        catch(Exception ex)
        {
            throw new HttpException(500, ex.getMessage());
        }
        return response;
    }

    /**
     * Validates the Proxy details. 
     * @param request JSONObject containing proxy details.
     * @return JSONObject with response to the validation operation.
     */
    public JSONObject validateProxy(JSONObject request)
    throws IOException, JSONException
    {
        // Proxy type code from the request. The branches below treat 1 as direct, 3 as no
        // internet, 2 as manual proxy and 4 as auto script, and 0 remains when reading or parsing
        // fails.
        int directConnection = 0;
        boolean proxyScriptEnabled = false;
        String proxyResponse = "";
        InputStream in = null;
        JSONObject response = new JSONObject();
        try
        {
            Properties prop = new Properties();
            // Clearing proxy_failed first makes the parameter show only whether this attempt ended
            // in a connection exception.
            SyMUtil.deleteSyMParameter("proxy_failed");
            // A missing PROXY_TYPE makes get throw, and a non-numeric one fails parsing. Both
            // reach the outer catch with directConnection still 0, which yields the generic
            // HTTP-connection message.
            String proxyType = String.valueOf(request.get("PROXY_TYPE"));
            proxyLogger.log(Level.INFO, "Proxy Type configured "+proxyType);
            if(proxyType != null)
            {
                directConnection = Integer.parseInt(proxyType);
            }
            String crsbaseUrl = null;
            if(crsbaseUrl == null || crsbaseUrl.equals(""))
                crsbaseUrl = "http://patchdb.example";
             String urlStr = crsbaseUrl+"/dccrs/crs-meta-data.xml";
            DownloadManager downloadMgr =DownloadManager.getInstance();
            // In the proxy branch, script mode is chosen whenever PROXY_SCRIPT is present, and
            // host and port are then ignored.
            proxyScriptEnabled = Boolean.FALSE;
            if(request.opt("PROXY_SCRIPT") != null)
            {
                proxyScriptEnabled = Boolean.TRUE;
            }
            // Types 1 and 3 blank the host properties. Only type 1 opens a connection, so an
            // unreachable network lands in the outer catch with the direct-connection error. Type
            // 3 records a closed network without any network call.
            if(directConnection == 1 || directConnection == 3)
            {
                prop.setProperty("proxyHost", "");
                prop.setProperty("ftpProxyHost", "");
                if(directConnection == 1)
                {
                    proxyLogger.log(Level.INFO, "Trying to connect directly");
                    URL url = new URL(urlStr);
                    URLConnection connection = url.openConnection();
                    // Only reaching the URL matters; the stream is closed without being read.
                    connection.getInputStream().close();
                    SyMUtil.updateSyMParameter("is-closed-netowrk", "false");
                    SyMUtil.updateSyMParameter("proxyType", "1");
                    downloadMgr.setNetworkType(Boolean.FALSE);
                    downloadMgr.setProxyType(1);
                    proxyLogger.log(Level.INFO, "Machine is directly connected to internet.");
                    proxyLogger.log(Level.INFO, "Proxy validated Successfully : Direct Conection");
                } else
                {
                    SyMUtil.updateSyMParameter("is-closed-netowrk", "true");
                    SyMUtil.updateSyMParameter("proxyType", "3");
                    downloadMgr.setNetworkType(Boolean.TRUE);
                    downloadMgr.setProxyType(3);
                    proxyLogger.log(Level.INFO, "No Internet Connection available");
                    proxyLogger.log(Level.INFO, "Proxy validated Successfully : No Internet Connection");
                }
            } else
            {
                // Every type other than 1 and 3, including 2 and 4, is tested through the proxy
                // described by the request.
                if(proxyScriptEnabled)
                {
                    prop.setProperty("proxyScript", (String) request.opt("PROXY_SCRIPT"));
                    prop.setProperty("proxyScriptEna", "1");
                } else
                {
                    prop.setProperty("proxyHost", (String) request.opt("PROXY_HOST"));
                    // String.valueOf turns a missing port into the text "null".
                    prop.setProperty("proxyPort", String.valueOf(request.opt("PROXY_PORT")));
                }
                String user=(String) request.opt("USER_NAME");
                String pass=(String) request.opt("PASSWORD");
                proxyLogger.log(Level.INFO, "Trying to establish proxy Connection");
                // Properties rejects null values, so absent credentials are sent as empty strings.
                if(user == null )
                {
                    user = "";
                }
                if(pass == null)
                {
                    pass = "";
                }
                prop.setProperty("proxyUser", user);
                prop.setProperty("proxyPass", pass);
                SSLUtil util = SSLUtil.getInstance();
                HTTPConnection conn;
                try
                {
                    // Errors from connecting or fetching are handled by the inner catch below,
                    // which also sets proxy_failed.
                    conn = util.getConnection(urlStr, prop);
                    HTTPResponse rsp = conn.Get(new URL(urlStr).getFile());
                    // A non-200 reply produces a failure message but neither sets proxy_failed nor
                    // changes any stored proxy type.
                    if(rsp.getStatusCode() != 200)
                    {
                        proxyResponse = I18N.getMsg("dc.admin.proxy.Unable_to_establish_http_connection", new Object[0]);
                        proxyLogger.log(Level.INFO, "Proxy Failed with status code ::"  + rsp.getStatusCode());
                    } else
                    {
                        in = rsp.getInputStream();
                        proxyLogger.log(Level.INFO, "INPUTSTREAM:"+in);
                        in.close();
                        SyMUtil.updateSyMParameter("is-closed-netowrk", "false");
                        // Only types 2 and 4 update the stored type and the reply text. Any other
                        // code that reaches here still marks the network open but leaves the reply
                        // empty.
                        if(directConnection == 2)
                        {
                            SyMUtil.updateSyMParameter("proxyType", "2");
                            downloadMgr.setProxyType(2);
                            proxyLogger.log(Level.INFO, "Proxy validated Successfully : Manual Proxy");
                            proxyResponse = "Proxy validated Successfully : Manual Proxy";
                        } else
                        if(directConnection == 4)
                        {
                            SyMUtil.updateSyMParameter("proxyType", "4");
                            downloadMgr.setProxyType(4);
                            proxyLogger.log(Level.INFO, "Proxy validated Successfully : Auto Script Proxy");
                            proxyResponse = "Proxy validated Successfully : Auto Script Proxy";
                        }
                        downloadMgr.setNetworkType(Boolean.FALSE);
                        proxyLogger.log(Level.INFO, "HTTP Based URL Checking is Successfull");
                    }
                }
                catch(Exception ee)
                {
                    proxyLogger.log(Level.INFO, "Proxy Failed To Configure with error ::"  + ee.getMessage());
                    // Errors whose message mentions "server" get the HTTP-connection message; any
                    // other error, including one with a null message, is reported as an incorrect
                    // host.
                    if(ee.getMessage() != null && ee.getMessage().indexOf("server") != -1)
                    {
                        proxyResponse = I18N.getMsg("dc.admin.proxy.Unable_to_establish_HTTP_Connection", new Object[0]);
                    } else
                    {
                        proxyResponse = I18N.getMsg("dc.admin.proxy.error.incorrect_host", new Object[0]);
                    }
                    SyMUtil.updateSyMParameter("proxy_failed", "true");
                }
            }
        }
        catch(Exception ex)
        {
            proxyLogger.log(Level.INFO, "Proxy failed To Configure with error ::"  + ex.getMessage());
            // Looking up the localized message can itself fail; the reply then keeps whatever
            // proxyResponse already held.
            try
            {
                if(directConnection == 1)
                {
                    proxyResponse = I18N.getMsg("dc.admin.proxy.error.direct_connection_error", new Object[0]);
                } else
                {
                    proxyResponse = I18N.getMsg("dc.admin.proxy.Unable_to_establish_http_connection", new Object[0]);
                }
            }
            catch(Exception ee)
            {
                proxyLogger.log(Level.INFO, "Proxy failed To Configure with error ::"  + ex.getMessage());
            }
        }
        // The reply always carries "response"; successful type 1 and type 3 tests leave it as the
        // empty string.
        response.put("response", proxyResponse);
        return response;
    }

    /**
     * Starts the domain exception list validation task unless one is already in progress.
     * @param json JSONObject containing the urlType.
     * @return JSONObject containing the current validation status.
     * @throws java.lang.Exception
     */
    public JSONObject validateDomainExceptionList(JSONObject json) throws Exception
    {
        try
        {
            // A missing urlType makes getString throw, which is reported as a 400 HttpException.
            String urlType = json.getString("urlType");
            Boolean startValidation = Boolean.TRUE;
            // A run is started unless bmp_domain_validation is currently "in_progress"; the
            // parameter is only read here, never set.
            if(SyMUtil.getSyMParameter("bmp_domain_validation")!=null && SyMUtil.getSyMParameter("bmp_domain_validation").equals("in_progress"))
                    startValidation = Boolean.FALSE;
            if(startValidation)
            {
            // Task descriptor for the scheduler: the task name, the current time as its scheduled
            // time, and the pool it runs in.
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "DomainValidationTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            taskInfoMap.put("poolName", "bspPool");
            Properties userProps = new Properties();
            if(urlType!=null)
            {
                userProps.put("urlType",urlType);
            }
            // DBUpdateValidation is always passed as "false" from this entry point.
            userProps.put("DBUpdateValidation", "false");
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.devicemanagement.onpremise.server.util.DomainValidator", taskInfoMap, userProps);
            if(urlType==null)
            {
                Thread.sleep(2000L);//allow the task to be executed.
            }
            }
        }
        catch(Exception ee)
        {
                throw new HttpException(400,ee.getLocalizedMessage());
        }
        // The status is read right after an asynchronous start, so it may still show the previous
        // value or be absent.
        return getValidationStatus();
    }

    /**
     * Retrieves the Validation status of the domain.
     * @return JSONObject containing the status.
     * @throws org.json.JSONException
     */
    public JSONObject getValidationStatus()
    throws JSONException
    {
        // An unset parameter yields an empty object; otherwise the object holds the parameter's
        // current text.
        JSONObject response = new JSONObject();
        if(SyMUtil.getSyMParameter("bmp_domain_validation")!=null)
        {
            response.put("bmp_domain_validation", SyMUtil.getSyMParameter("bmp_domain_validation"));
        }
        return response;
    }
}
