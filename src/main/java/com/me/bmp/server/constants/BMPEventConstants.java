/*
 * Event ids for browser management actions, placed beside the inherited EventConstant ids and
 * grouped in blocks starting 50 apart.
 */
package com.me.bmp.server.constants;

import com.adventnet.sym.server.util.EventConstant;

/**
 * Extending EventConstant lets its inherited static ids be reached through this class name as
 * well.
 */
public class BMPEventConstants extends EventConstant {

	 /**
	  * Device events use 50001 and 50002; each later group starts at the next multiple of 50 after
	  * 50000, e.g. profiles at 50051 and extensions at 50101.
	  */
	 public static final int BMP_SOM_DEVICE_ADD             			= 50001;
	 public static final int BMP_SOM_DEVICE_REMOVE             		= 50002;
	 public static final int BMP_PROFILES_ACTION_SUCCESS	= 50051;
	 public static final int BMP_PROFILES_ASSOCIATION_SUCCESS	= 50052;
	 public static final int BMP_PROFILES_DISACCOIATION_SUCCESS	= 50053;
	 public static final int BMP_EXTENSION_ACTION_SUCCESS	= 50101;
	 public static final int BMP_EXTENSION_ACTION_FAILURE	= 50102;
	 public static final int BMP_EXTENSION_DISTRIBUTION_ACTION	= 50103;
	 public static final int BMP_EXTENSION_UNDISTRIBUTION_ACTION= 50104; 
	 public static final int BMP_INVENTORY_INITIATED	= 50151;
	 public static final int BMP_INVENTORY_FAILED	= 50152;
	 public static final int BMP_INVENTORY_SCHEDULED_SCAN	= 50153;
	public static final int BMP_GROUP_ADDED	= 50201;
	public static final int BMP_GROUP_UPDATED	= 50202;
	public static final int BMP_GROUP_DELETED	= 50203;
	 /**
	  * Rebranding sits alone at 50301, between the group block and the application block.
	  */
	 public static final int BSP_ADMIN_REBRAND             			= 50301;
	 public static final int BMP_APPLICATION_ENABLED = 50351;
	 public static final int BMP_APPLICATION_DISABLED = 50352;

	/**
	 * A user name string rather than an event id.
	 */
	public static final String BMP_SYSTEM_USER = "BSP-SYSTEM-USER";
}
