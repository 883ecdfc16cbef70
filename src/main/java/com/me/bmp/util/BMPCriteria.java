/*
 * Static factories for Criteria over the ManagedComputer, ManagedResourceBsp and ExtensionGroups
 * columns, so queries elsewhere can share the same managed-status filters.
 */
package com.me.bmp.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

public class BMPCriteria {
	
	public static Criteria getManagedCriteria(){
		// All three conditions are joined with and, so a row must match the ManagedComputer status
		// and both ManagedResourceBsp values.
		return new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"),Integer.valueOf(61), 0).and(new Criteria(new Column("ManagedResourceBsp", "MANAGED_STATUS"),Integer.valueOf(61), 0).and(new Criteria(new Column("ManagedResourceBsp", "INSTALLATION_STATUS"),Integer.valueOf(22), 0)));
	}
	
	public static Criteria getDCEnabledCriteria(){		
		return new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"),Integer.valueOf(61), 0).and(new Criteria(new Column("ManagedResourceBsp", "INSTALLATION_STATUS"),Integer.valueOf(23), 1));
	}
	
	public static Criteria getUnManagedCriteria(){		
		return new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"),Integer.valueOf(62), 0);
	}
	
	public static Criteria getBSPExtensionExcludeCriteria(){		
		// Compares ExtensionGroups.ID against one fixed extension identifier using comparator 1.
		return new Criteria(new Column("ExtensionGroups", "ID"),"mhkgegcmcapcgmnnloigolapjkajgfmd", 1);
	}
	
}
