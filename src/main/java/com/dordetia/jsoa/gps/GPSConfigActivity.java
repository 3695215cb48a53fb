package com.dordetia.jsoa.gps;

import com.dordetia.jsoa.fragmentui.BasePreferenceFragment;

/**
 * A preference fragment; GPSActivityCompany reads its screen and activity.
 */
public class GPSConfigActivity extends BasePreferenceFragment{
}
