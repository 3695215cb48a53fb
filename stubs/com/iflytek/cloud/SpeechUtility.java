// Stand-in for the iFlytek speech SDK's SpeechUtility: the SDK-wide set-up ("appid=...,..." parameters).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;
	final String initParams;

	private SpeechUtility(String initParams) {
		this.initParams = initParams;
	}

	public static synchronized SpeechUtility createUtility(Context context, String initParams) {
		utility = new SpeechUtility(initParams);
		return utility;
	}
}
