/*
 * Orders values by their toString text in reverse natural order.
 */
package com.dordetia.jsoa.activity.utils;

import java.util.Comparator;

class StringDescComparator implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		// For example, "b" against "a" gives -1, so "b" sorts first.
		return -(o1.toString().compareTo(o2.toString()));
	}
}
