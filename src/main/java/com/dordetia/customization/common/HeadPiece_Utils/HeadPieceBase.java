/*
 * Base for the head-piece helpers: its constructor copies the Context and SharedPreferences from
 * the CmaSipPhoneHelper singleton into public fields that subclasses can use.
 */
package com.dordetia.customization.common.HeadPiece_Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordetia.sip.lib.CmaSipPhoneHelper;

public class HeadPieceBase {

	public SharedPreferences sp = null;
	public Context context = null;

	public HeadPieceBase() {
		context = CmaSipPhoneHelper.getInstance().getContext();
		sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
	}
}
