/*
 * Shows one non-cancelable alert without a title bar. Its only button closes the activity.
 */
package com.dordetia.jsoa.activity.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.dordetia.jsoa.R;

public class AlertDialogActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before any content is added, or the window feature request fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DialogInterface.OnClickListener dIn = new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				finish();
			}
		};
		
		// setCancelable(false) stops the back key from dismissing the dialog, so the button is the
		// only way to finish the activity.
		new AlertDialog.Builder(this).setMessage(getString(R.string.notJoinGroup_ims)).setCancelable(false)
		.setPositiveButton(getString(R.string.determine), dIn).show();
		
	}

}
