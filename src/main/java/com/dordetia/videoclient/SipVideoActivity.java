/*
 * Hosts the video screen and hands its lifecycle to a VideoClientController created in onCreate.
 * Resume and pause reach the controller before the framework's own handling, and the back key goes
 * to hangUpAndClose. On destroy, the controller's message handler is detached before the
 * controller is uninitialized.
 */
package com.dordetia.videoclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 用于展示视频的Activity
 */
public class SipVideoActivity extends Activity {

	VideoClientController videoController = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DordetiaLog.d("SipVideoActivity", "onCreate");
		videoController = new VideoClientController(this);
	}

	@Override
	protected void onResume() {
		videoController.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		videoController.onPause();
		super.onPause();
	}

	/**
	 * super is never called, so the back key does only what hangUpAndClose decides. Returning false
	 * leaves every other key unconsumed.
	 */
	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		DordetiaLog.d("SipVideoActivity", "KEYCODE is " + keyCode);
		boolean isHandled = false;
        switch(keyCode){  
            case KeyEvent.KEYCODE_BACK:  
            	DordetiaLog.d("SipVideoActivity", "onKeyDown");
            	isHandled = videoController.hangUpAndClose();
                break;   
        }  
		return isHandled;  
    } 
	
	@Override 
	// 视频Activity被销毁，资源被回收
	public void onDestroy()
	{
		// The controller is assigned in onCreate; this check skips cleanup if it never was.
		if(videoController != null)
		{
			videoController.detachMessageHandler();
			videoController.uninitialize();
		}
		super.onDestroy();
		DordetiaLog.d("SipVideoActivity", "onDestoryed");
	}

}
