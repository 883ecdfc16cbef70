package com.me.bmp.server.patch;

import java.util.Comparator;

public class PatchVulnerablityStatusComparator implements Comparator<Integer>{
	
	// Returns whichever of the two statuses ranks higher (103 before 102 before any other)
	public int compare(Integer o1, Integer o2) {
		// Lower rank wins. On a tie o1 is kept, so 101 against 105 returns 101.
		int oldstatus = o1.intValue()==103?1:o1.intValue()==102?2:3;
		int newstatus = o2.intValue()==103?1:o2.intValue()==102?2:3;
		if(oldstatus>newstatus){
			return o2.intValue();
		}
		else{
			return o1;
		}
	}

	

}
