/*
 * Reacts to NAT setting changes: when the NAT object marks the secondary address as mismatched,
 * natModified stores the given NAT address as the server's secondary address. The form and port
 * getters return null, and the safety check always answers update_safe.
 */
package com.me.bmp.server.natsettings;

import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.settings.nat.NATListener;
import com.me.devicemanagement.onpremise.server.settings.nat.NATObject;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NATListenerBSPImpl implements NATListener{

	private static final Logger LOGGER = Logger.getLogger("BMPServiceLogger");

	@Override
	public HashMap setValuesInNATForm(HashMap hashMap) {
		return null;
	}

	@Override
	public NATObject getNATports() {
		return null;
	}

	@Override
	public void natModified(NATObject natObject) {

		try {
			if (natObject.isSecondaryMismatch) {
				Properties serverInfoProps = SyMUtil.getDCServerInfo();
				String secondaryIP = serverInfoProps.getProperty("SERVER_SEC_IPADDR");
				// Saves only when the addresses differ ignoring case, so a repeated notification
				// does not rewrite server info.
				if(!secondaryIP.equalsIgnoreCase(natObject.givenNATAddress)){
					serverInfoProps.setProperty("SERVER_SEC_IPADDR",  natObject.givenNATAddress);
					SyMUtil.addOrUpdateDCServerInfo(serverInfoProps);
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception in NATListenerBSPImpl.natChanged()", ex);
		}
	}

	@Override
	public String isNATUpdateSafe(NATObject natObject) { 

		return "update_safe";

	}

}
