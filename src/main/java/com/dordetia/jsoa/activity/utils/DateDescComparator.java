/*
 * Orders Date values newest first, so a sort with it gives descending time.
 */
package com.dordetia.jsoa.activity.utils;

import java.util.Comparator;
import java.util.Date;

class DateDescComparator implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		// Both arguments must be Date, or the cast throws ClassCastException.
		Long time1 = ((Date)o1).getTime();
		Long time2 = ((Date)o2).getTime();
		
		// For example, 2000 ms against 1000 ms returns -1, which puts the later date first.
		if(time1.longValue() > time2.longValue())
            return -1;
        
        if(time1.longValue() < time2.longValue())
            return 1;
            
        return 0;
	}
}
