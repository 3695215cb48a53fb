/*
 * Shows, over a title-less activity, an alert with the update_exception message; the alert is not
 * cancelable, so it stays until its single button is pressed, and that button finishes the
 * activity.
 */
package com.dordetia.jsoa.activity.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.dordetia.jsoa.R;

public class CheckUpdateException extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		// With setCancelable(false), the back key cannot dismiss the dialog, so finish() runs only
		// from the button.
		builder.setMessage(R.string.update_exception).setCancelable(false)
		.setPositiveButton(getString(R.string.determine), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					CheckUpdateException.this.finish();
				}
			});
		
		builder.show();
    }
}
