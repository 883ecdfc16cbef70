/*
 * Converts JSON request bodies into Properties for the SMTP settings helpers, and turns stored
 * SMTP configuration rows back into JSON. testMailSettings reduces the mail server check to a
 * status message. updateMailSettings saves the settings and then reads them back through
 * getMailSettings. getMailSettings flattens the stored rows with DOtoJSON and drops the PASSWORD
 * key before returning them.
 */
package com.me.bmp.server.mailsettings;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.onpremise.webclient.settings.SettingsUtil;
import com.me.devicemanagement.onpremise.webclient.settings.SmtpConfiguration;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SmtpFacade
{
	Logger logger = Logger.getLogger("BMPConfigurationLogger");

	public String testMailSettings(JSONObject jsonObject)
	{
		String responseData = "";
		// Failures are never thrown to the caller; the exception's message becomes the response,
		// and that message may be null.
		try
		{
			Properties prop = convertJSONtoProperties(jsonObject);
			boolean status = new SmtpConfiguration().checkMailServer(prop);
			if (status)
			{
				responseData = "Mail Sent Successfully";
			}
			else
			{
				responseData = "Mail is not Sent";
			}
		}
		catch (Exception e)
		{
			logger.log(Level.INFO, "Exception occurred while getting mail properties", e);
			responseData = e.getMessage(); // No I18N
		}
		return responseData;
	}

	public JSONObject updateMailSettings(JSONObject jsonObject) throws SyMException
	{
		Properties prop = convertJSONtoProperties(jsonObject);
		SettingsUtil.saveSmtpConfig(prop);
		// Reading back after saving returns the stored values, not the input, and leaves out the
		// password.
		return getMailSettings();
	}

	public JSONObject getMailSettings() throws SyMException
	{
		JSONObject responseDataJSON = new JSONObject();
		try
		{
			DataObject dO = SettingsUtil.getSmtpDO();
			// A null DataObject leaves the result as an empty JSON object.
			if (dO != null)
			{
				responseDataJSON = DOtoJSON(dO);
				responseDataJSON.remove("PASSWORD"); // No I18N
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Exception occurred while reading smtp configuration", e);
			// A failure while reading is passed on, not returned as an empty object.
			throw new SyMException(1001, "Cannot read the mail server settings: " + e.getMessage(), e);
		}
		return responseDataJSON;
	}

	public Properties convertJSONtoProperties(JSONObject json)
	{
		Iterator<?> keys = json.keys();
		Properties prop = new Properties();
		while (keys.hasNext())
		{
			String key = (String) keys.next();
			// Values keep their JSON types, so for a number or boolean, Properties.getProperty
			// returns null, while get returns the value.
			prop.put(key, json.opt(key));
		}
		return prop;
	}

	public JSONObject DOtoJSON(DataObject dO)
	{
		JSONObject json = new JSONObject();
		try
		{
			// All rows are merged into one flat object, so if there are several rows, a later row
			// overwrites columns of the same name. An exception is logged, and the keys gathered
			// so far are returned.
			Iterator iter = dO.getRows("SmtpConfiguration"); // NO I18N
			while (iter.hasNext())
			{
				Row dataRow = (Row) iter.next();
				List list = dataRow.getColumns();
				Iterator<?> iter1 = list.iterator();
				while (iter1.hasNext())
				{
					String key = (String) iter1.next();
					Object value = dataRow.get(key);
					json.put(key, value);
				}
			}
		}
		catch (Exception e)
		{
			logger.log(Level.INFO, "Exception occurred while getting smtp configuration", e);
		}
		return json;
	}
}
