/*
 * Builds a JSON object whose "alert" list holds a low-disk warning when needed and whose
 * "training_links" list is left empty.
 */
package com.me.bmp.server.serveralertinfo;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ServerAlertInfoUtil {

	public JSONObject getServerInfoData() throws Exception {
		JSONObject dataJSON = new JSONObject();
		List alertList = new ArrayList();

		File file = new File(SyMUtil.getInstallationDir());
		// Free bytes divided by 1024*1024 give whole MiB, so 200 MiB free is under 250 and adds
		// the alert.
		int freeSpace = (int) (file.getFreeSpace() / (1024 * 1024));
		if (freeSpace < 250) {
			alertList.add(I18N.getMsg("bmp.admin.diskFreeSpaceCritical.body", new Object[0]));
		}

		List trainingLinksList = new ArrayList();

		dataJSON.put("alert", alertList);
		dataJSON.put("training_links", trainingLinksList);
		return dataJSON;
	}
}
