package com.dordetia.entity;

/**
 * One entry of the package list the APK management page hands over: {"packageName":"..."}.
 */
public class ApkManagePackageBean {
	private String packageName;

	public String getPackageName() {
		return packageName;
	}
}
