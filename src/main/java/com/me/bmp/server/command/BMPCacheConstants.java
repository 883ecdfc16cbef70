/*
 * Declares three public string constants whose values name the command, command status and command
 * repository entries.
 */
package com.me.bmp.server.command;

public class BMPCacheConstants {
    public static final String BMP_COMMANDS                = "BMP_COMMAND";
    public static final String BMP_COMMAND_STATUS          = "BMP_COMMAND_STATUS";
    public static final String BMP_COMMAND_REPOSITORY      = "BMP_COMMAND_REPOSITORY";
}
