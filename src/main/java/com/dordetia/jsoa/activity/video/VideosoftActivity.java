/*
 * A FragmentActivity subclass that adds no fields or behaviour of its own.
 */
package com.dordetia.jsoa.activity.video;

import android.support.v4.app.FragmentActivity;

public class VideosoftActivity extends FragmentActivity {
}
