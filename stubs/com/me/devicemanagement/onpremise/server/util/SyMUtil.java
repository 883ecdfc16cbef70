package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import host.Main;
import host.Parameters;
import host.Settings;

/**
 * Stand-in for SyMUtil of the host's on-premise server framework: server parameters, product
 * properties, the web server's ports (settings of the host start), the mail addresses of a
 * module's alerts (table EMailAddr) and the login count.
 */
public class SyMUtil {

    public static Persistence getPersistence() throws DataAccessException {
        return com.adventnet.sym.server.util.SyMUtil.getPersistence();
    }

    public static String getSyMParameter(final String name) {
        return Parameters.get(name);
    }

    public static String getProductProperty(final String key) {
        return Settings.product(key);
    }

    /** The port the web server listens on. */
    public static Integer getWebServerPort() {
        return Main.getInstance().getPort();
    }

    /** The HTTPS port of the server (setting https.port). */
    public static Integer getSSLPort() {
        return Integer.valueOf(Main.getInstance().getSetting("https.port"));
    }

    /** The port of the agents' non-blocking connector (setting nio.port). */
    public static int getNioWebServerPort() {
        return Integer.parseInt(Main.getInstance().getSetting("nio.port"));
    }

    /** The module's alert mail row of EMailAddr (empty when none is stored). */
    public static DataObject getEmailAddDO(final String module) throws DataAccessException {
        return DataAccess.get("EMailAddr", new Criteria(Column.getColumn("EMailAddr", "MODULE"), module, QueryConstants.EQUAL));
    }

    public static void addOrUpdateEmailAddr(final String module, final Boolean sendMail, final String emailAddress) throws DataAccessException {
        final DataObject dataObject = getEmailAddDO(module);
        Row row = dataObject.getRow("EMailAddr");
        if (row == null) {
            row = new Row("EMailAddr");
            row.set("MODULE", module);
            dataObject.addRow(row);
        }
        row.set("SEND_MAIL", sendMail);
        row.set("EMAIL_ADDR", emailAddress);
        dataObject.updateRow(row);
        DataAccess.update(dataObject);
    }

    /** Counts one more login in the installation properties ("lc"). */
    public static synchronized void writeLogonCountInFile() {
        final String count = Settings.installation("lc");
        Settings.setInstallation("lc", String.valueOf(count == null ? 1 : Long.parseLong(count) + 1));
    }
}
