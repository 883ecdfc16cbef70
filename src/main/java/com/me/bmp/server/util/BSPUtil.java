package com.me.bmp.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common server helpers of the module: persistence and transaction access, the logged-on user,
 * agent contact time, server info and request parsing.
 */
public class BSPUtil {

    private static Logger logger = Logger.getLogger("BMPConfigurationLogger");
    private static BSPUtil bspUtil = null;

    /**
     * Cookie that carries the single sign-on session id, the id the login ties the API key to.
     */
    private static final String SSO_COOKIE_NAME = "JSESSIONIDSSO";

    /**
     * A product URL placeholder in text, e.g. ${webURL}; group 1 is the key.
     */
    private static final Pattern PRODUCT_URL_PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    public BSPUtil() {
    }

    public static BSPUtil getInstance() {
        if (bspUtil == null) {
            bspUtil = new BSPUtil();
        }
        return bspUtil;
    }

    /**
     * Records that the agent of resourceId contacted the server at lastContactTime: the AgentContact
     * row of the resource is added or updated, and ManagedResourceBsp.LAST_ACCESS_TIME, which the
     * contact summaries and the notification throttle read, is set to the same time. The other values
     * the callers pass (null, null, 0 and "") are not kept: no table the module reads has a column for
     * them.
     */
    public static void addOrupdateAgentLastContact(long resourceId, Long lastContactTime, Object contactDetail1, Object contactDetail2, Long contactDetail3, String contactDetail4) throws DataAccessException {
        final SelectQuery contactQuery = new SelectQueryImpl(Table.getTable("AgentContact"));
        contactQuery.addSelectColumn(Column.getColumn("AgentContact", "*"));
        contactQuery.setCriteria(new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        final DataObject contactDO = getPersistence().get(contactQuery);
        Row contactRow = contactDO.getRow("AgentContact");
        if (contactRow == null) {
            contactRow = new Row("AgentContact");
            contactRow.set("RESOURCE_ID", resourceId);
            contactRow.set("LAST_CONTACT_TIME", lastContactTime);
            contactDO.addRow(contactRow);
            getPersistence().add(contactDO);
        } else {
            contactRow.set("LAST_CONTACT_TIME", lastContactTime);
            contactDO.updateRow(contactRow);
            getPersistence().update(contactDO);
        }

        final UpdateQuery accessTimeQuery = new UpdateQueryImpl("ManagedResourceBsp");
        accessTimeQuery.setCriteria(new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        accessTimeQuery.setUpdateColumn("LAST_ACCESS_TIME", lastContactTime);
        getPersistence().update(accessTimeQuery);
    }

    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The server's name, address and port properties, as the host keeps them.
     */
    public static Properties getDCServerInfo() {
        return SyMUtil.getDCServerInfo();
    }

    /**
     * All rows of DCServerInfo; empty when the server info has not been stored yet.
     */
    public static DataObject getDCServerInfoFromDB() throws DataAccessException {
        final SelectQuery serverInfoQuery = new SelectQueryImpl(Table.getTable("DCServerInfo"));
        serverInfoQuery.addSelectColumn(Column.getColumn("DCServerInfo", "*"));
        return getPersistence().get(serverInfoQuery);
    }

    /**
     * Port of the agents' notification server, the one the notification client sends to.
     */
    public static int getNSPort() {
        return Integer.parseInt(String.valueOf(AgentRequestHandler.getInstance().getNSPort()));
    }

    public static Persistence getPersistence() throws DataAccessException {
        return SyMUtil.getPersistence();
    }

    /**
     * A user transaction over the host's transaction manager. The transaction belongs to the calling
     * thread, so begin, commit and rollback may each be called on a separately fetched instance.
     */
    public static UserTransaction getUserTransaction() {
        final TransactionManager txMgr = DataAccess.getTransactionManager();
        return new UserTransaction() {
            @Override
            public void begin() throws NotSupportedException, SystemException {
                txMgr.begin();
            }

            @Override
            public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException {
                txMgr.commit();
            }

            @Override
            public void rollback() throws IllegalStateException, SecurityException, SystemException {
                txMgr.rollback();
            }

            @Override
            public void setRollbackOnly() throws IllegalStateException, SystemException {
                txMgr.setRollbackOnly();
            }

            @Override
            public int getStatus() throws SystemException {
                return txMgr.getStatus();
            }

            @Override
            public void setTransactionTimeout(int seconds) throws SystemException {
                txMgr.setTransactionTimeout(seconds);
            }
        };
    }

    /**
     * Replaces each "${key}" in text by the product URL value of that key (ProductUrlLoader), e.g.
     * "${webURL}/kb/1.html" becomes "https://example.com/kb/1.html". A key without a value is left
     * as it is.
     */
    public static String replaceProductUrlLoaderValuesinText(String text) {
        final Matcher matcher = PRODUCT_URL_PLACEHOLDER.matcher(text);
        final StringBuffer replaced = new StringBuffer();
        while (matcher.find()) {
            final String value = ProductUrlLoader.getInstance().getValue(matcher.group(1));
            matcher.appendReplacement(replaced, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(replaced);
        return replaced.toString();
    }

    /**
     * Closes the data set, then the connection. Either may be null; a failure closing one is logged
     * and the other is still closed.
     */
    public void closeDataSetAndConnection(DataSet ds, Connection conn) {
        try {
            if (ds != null) {
                ds.close();
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Exception while closing the data set", e);
        }
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Exception while closing the connection", e);
        }
    }

    /**
     * USER_ID of the logged-on user, the value the module stores in LAST_MODIFIED_BY columns.
     */
    public Long getCurrentlyLoggedOnUserID() {
        return ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
    }

    /**
     * The logged-on user: "UserName" holds the login name.
     */
    public HashMap getCurrentlyLoggenOnUserInfo() throws SyMException {
        final HashMap userInfo = new HashMap();
        userInfo.put("UserName", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
        return userInfo;
    }

    /**
     * USER_ID of the logged-on user, the value stored as ASSOCIATED_BY and LAST_MODIFIED_BY.
     */
    public Long getLoggedInUserID() {
        return ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
    }

    /**
     * A reader over the request body in the given charset, else the charset the request declares,
     * else UTF-8.
     */
    public Reader getProperEncodedReader(HttpServletRequest request, Object charset) throws IOException {
        String encoding = (charset != null) ? String.valueOf(charset) : request.getCharacterEncoding();
        if (encoding == null) {
            encoding = "UTF-8";
        }
        return new InputStreamReader(request.getInputStream(), encoding);
    }

    /**
     * Value of the single sign-on cookie, or null when the request carries none.
     */
    public String getSSOId(Cookie[] cookies) {
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (SSO_COOKIE_NAME.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    /**
     * The ids in msg_body.DEVICE_IDS. A missing or malformed list is a SyMException with code 400.
     */
    public HashSet<Long> parseDevicesFromJSON(JSONObject msgBody) throws SyMException {
        try {
            return new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(msgBody.getJSONArray("DEVICE_IDS")));
        } catch (JSONException ex) {
            throw new SyMException(400, ex.getMessage(), ex);
        }
    }

    /**
     * The ids in msg_body.GROUP_IDS. A missing or malformed list is a SyMException with code 400.
     */
    public HashSet<Long> parseGroupsFromJSON(JSONObject msgBody) throws SyMException {
        try {
            return new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(msgBody.getJSONArray("GROUP_IDS")));
        } catch (JSONException ex) {
            throw new SyMException(400, ex.getMessage(), ex);
        }
    }
}
