/*
 * Defines string error codes for the BSP API as constants on a subclass of APIErrorConstants, so
 * both the inherited codes and these can be reached through one class. Codes are grouped by
 * prefix: COM for common checks, and EXT, BR, NAT, API, LIC and SSL for their own areas.
 */
package com.me.bmp.server.bspapierrors;

import com.me.mdm.api.error.APIErrorConstants;

public class BSPApiErrorConstants extends APIErrorConstants{
	/**
	 * Each constant maps a descriptive name to its code string. A new constant should take a code
	 * not yet used within its prefix group so it can be told apart.
	 */
	public static final String NAME_LENGTH_EXCEEDED = "BSP_COM0001";
	public static final String DESCRIPTION_LENGTH_EXCEEDED = "BSP_COM0002";
	public static final String EXTENSION_ID_NOT_FOUND = "BSP_EXT0001";
	public static final String BR_RESOURCE_AVAILABLE = "BSP_BR0001";
	public static final String USER_ROLE_NAME_EXISTS = "BSP_COM0003";
	public static final String PREDEFINED_ROLE_NAME_EXISTS = "BSP_COM0004";
	public static final String USERS_MAPPED_TO_ROLE = "BSP_COM0005";
	public static final String ROLE_CANNOT_BE_EDITTED = "BSP_COM0006";
	public static final String ROLE_CANNOT_BE_DELETED = "BSP_COM0007";
	public static final String ROLE_ADDITION_FAILED = "BSP_COM0008";
	public static final String ROLE_MODIFICATION_FAILED = "BSP_COM0009";
	public static final String ROLE_DOES_NOT_EXIST = "BSP_COM0010";
	public static final String USER_CANNOT_BE_DELETED_MIN_ADMIN_USER_REQ = "BSP_COM0011";
	public static final String ROLE_MODULE_EMPTY = "BSP_COM0012";

	/**
	 * NAT codes cover reading, adding and updating NAT settings, numbered 0001 to 0003.
	 */
	public static final String NAT_SETTING_NOT_CONFIG = "BSP_NAT0001";
	public static final String NAT_SETTING_ADD_FAIL = "BSP_NAT0002";
	public static final String NAT_SETTING_UPDATEFAIL = "BSP_NAT0003";
	public static final String API_ALREADY_EXISTS = "BSP_API0001";
	
	/**
	 * Common codes resume at 0021 after the NAT and API entries, so the COM numbering has a gap
	 * between 0012 and 0021.
	 */
	public static final String PROFILE_MISMATCH = "BSP_COM0021"; 
	public static final String INVALID_SITE = "BSP_COM0022";
	public static final String SITE_COUNT_EXCEEDED = "BSP_COM0023";
	public static final String INVALID_FILE_FORMAT = "BSP_COM0024";
	
	/**
	 * Licence codes separate a general apply failure from failures on technician count and user
	 * count.
	 */
	public static final String LICENSE_APPLY_FAILED="BSP_LIC0001";
	public static final String LICENSE_APPLY_FAILED_TECH_COUNT="BSP_LIC0002";
	public static final String LICENSE_APPLY_FAILED_USER_COUNT="BSP_LIC00003";
	public static final String SSL_ERROR = "BSP_SSL0001";
	public static final String DOWNLOAD_ERROR = "BSP_COM0025";
	public static final String EXTENSION_ALREADY_EXISTS = "BSP_COM0026";
}
