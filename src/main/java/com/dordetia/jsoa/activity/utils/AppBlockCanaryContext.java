package com.dordetia.jsoa.activity.utils;

/**
 * Settings handed to the main-thread stall monitor when the application starts
 * (MyApplication.onCreate). The monitor's defaults apply.
 */
public class AppBlockCanaryContext {
}
