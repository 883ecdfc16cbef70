package com.me.devicemanagement.framework.server.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for SyMLogger of the host's device-management framework: logs a message with its source class and
 * method through the given logger.
 */
public class SyMLogger {

    public static void error(final Logger logger, final String sourceClass, final String sourceMethod, final String message, final Exception ex) {
        logger.logp(Level.SEVERE, sourceClass, sourceMethod, message, ex);
    }

    public static void info(final Logger logger, final String sourceClass, final String sourceMethod, final String message) {
        logger.logp(Level.INFO, sourceClass, sourceMethod, message);
    }
}
