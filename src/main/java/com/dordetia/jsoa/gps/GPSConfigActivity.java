/*
 * Empty PreferenceFragment subclass that hosts the GPS preference screen read and updated by
 * GPSActivityCompany.
 */
package com.dordetia.jsoa.gps;

import android.preference.PreferenceFragment;

public class GPSConfigActivity extends PreferenceFragment{
}
