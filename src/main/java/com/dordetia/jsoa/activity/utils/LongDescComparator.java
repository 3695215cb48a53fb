/*
 * Orders values by their text parsed as long, largest first.
 */
package com.dordetia.jsoa.activity.utils;

import java.util.Comparator;

class LongDescComparator implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		// Text that is not a whole number, such as "1.5", makes new Long throw
		// NumberFormatException.
		Long number1 = new Long(String.valueOf(o1));
		Long number2 = new Long(String.valueOf(o2));

		// For example, 7 against 3 gives -1, so 7 sorts ahead of 3.
		if (number1.longValue() > number2.longValue())
			return -1;

		if (number1.longValue() < number2.longValue())
			return 1;

		return 0;
	}
}
