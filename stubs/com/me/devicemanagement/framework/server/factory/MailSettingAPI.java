package com.me.devicemanagement.framework.server.factory;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.onpremise.webclient.settings.SettingsUtil;
import com.me.devicemanagement.onpremise.webclient.settings.SmtpConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for MailSettingAPI of the host's device-management framework: whether a mail server is
 * set (the SmtpConfiguration row has a server name), and sending mail through it.
 */
public class MailSettingAPI {

    public boolean isMailServerConfigured() throws DataAccessException {
        final Row row = SettingsUtil.getSmtpDO().getRow("SmtpConfiguration");
        return row != null && row.get("SERVERNAME") != null && !String.valueOf(row.get("SERVERNAME")).trim().isEmpty();
    }

    /**
     * Sends a mail through the stored mail server to the comma-separated addresses, with the files
     * as attachments. Throws when no mail server is set, it cannot be reached or it refuses the mail.
     */
    public void sendMail(final String toAddress, final String subject, final String content, final List<File> attachments)
            throws DataAccessException, IOException {
        final Row row = SettingsUtil.getSmtpDO().getRow("SmtpConfiguration");
        if (row == null || !this.isMailServerConfigured()) {
            throw new IOException("No mail server is set");
        }
        final Properties settings = new Properties();
        for (final Object column : row.getColumns()) {
            if (row.get((String) column) != null) {
                settings.put(column, row.get((String) column));
            }
        }
        if (!new SmtpConfiguration().sendMail(settings, toAddress, subject, content, attachments)) {
            throw new IOException("The mail server " + row.get("SERVERNAME") + " refused the mail to " + toAddress);
        }
    }
}
