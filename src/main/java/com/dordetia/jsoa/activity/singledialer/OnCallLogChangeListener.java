/*
 * Callback interface with one method, fired when the call log changes.
 */
package com.dordetia.jsoa.activity.singledialer;

public interface OnCallLogChangeListener {

	public void onCallLogChange();
}
