package com.me.bmp.server.javarulesmanager;

import com.me.bmp.server.profiles.BSPProfilesToDeviceDistributionHandler;

/**
 * Distribution of Java rules manager profiles to devices. It is the device distribution of
 * profiles: the collections' commands are InstallJRM / RemoveJRM, named from the profile type.
 */
public class JavaRulesManagerDistributionHandler extends BSPProfilesToDeviceDistributionHandler {

    public JavaRulesManagerDistributionHandler() {
    }
}
