package com.dordetia.compat;

public class ScoActionSelector {

	public static String getScoAction() {
		
		// API 14 and above get the updated action; older devices get the legacy one.
		return SdkVersion.isSdkAtLeast(14) ? ScoStateUpdatedAction.getScoStateUpdatedAction() : LegacyScoStateAction.getLegacyScoStateAction();
		
	}
}
