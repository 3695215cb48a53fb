/*
 * The main screen activity. If an exit has already been requested, creation kills the process.
 * Otherwise it builds a LoginActionHandler, which subscribes to SIP events and logs in according
 * to the restart state. Menu choices and lifecycle callbacks hand off to that handler: restarting
 * in offline or online mode, refreshing the title on resume, and exiting on idle or destroy.
 * handleMessage forwards every message to SipSessionController. Key handling sends back presses to
 * the home screen while the dialer or a group call is shown, and maps volume-up to PTT broadcasts.
 */
package com.dordetia.jsoa.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.activity.utils.AppExitManager;
import com.dordetia.jsoa.fragmentui.CustomFragmentActivity;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.serenegiant.usb.b;

public class GridViewActivity extends CustomFragmentActivity{
	
	/**
	 * Stays null when onCreate takes the exit path; onIdle and onResume check for that.
	 */
	LoginActionHandler loginController = null;
	
	private  SharedPreferences preferences;
	
	private boolean stopped = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DordetiaLog.v("-------", "第一次加载APP");
		//已设置退出时直接finish
		if(JsoaGlobalVar.exitSet){
			SipSessionController.getInstance().destroy();
			finish();
			System.exit(0);
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			
			loginController = new LoginActionHandler(this);
			// This is the same preferences file that LoginActionHandler reads, so both see
			// settings such as isDisableBack and username.
			preferences = getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
			AppExitManager.getInstance().addActivity(this);
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(JsoaGlobalVar.isOfflineSupported)
            getMenuInflater().inflate(R.menu.gridview_menu, menu);
        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// item_a5 restarts with state 1 (offline) and item_a6 with state 2 (online), matching what
		// LoginActionHandler reads from the intent. Choosing the mode already in use only shows a
		// hint.
		if(id == R.id.item_a5){
			if(JsoaGlobalVar.isOffLineMode){
				Toast.makeText( this,R.string.gridview_menu_offline_hint,Toast.LENGTH_LONG).show();
			}else{
				loginController.unregisterAndRestart(1);
			}

		}else if(id == R.id.item_a6){
			if(JsoaGlobalVar.isOffLineMode){
				loginController.unregisterAndRestart(2);
			}
			else{
				Toast.makeText(this,R.string.gridview_menu_online_hint,Toast.LENGTH_LONG).show();
			}
		}
		return true;
	}

	@Override
	public void onIdle() {
		if(loginController !=null){
			loginController.exitApplication();
		}
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DordetiaLog.v("GridViewActivity","keyCode:"+keyCode);
		if (JsoaGlobalVar.isOffLineMode) {  //离线模式
			// Back while the dialer is shown goes to the home screen instead of closing the
			// activity.
			if (keyCode == KeyEvent.KEYCODE_BACK && isDialerShown()) {  //虚拟拨号盘显示时
	        	startActivity(new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        		return true;
	        }
		}else{  //在线模式
			if (keyCode == KeyEvent.KEYCODE_BACK && isGroupCall()) {   //广播及组聊时
	        	// With isDisableBack set, back does nothing; in both cases the key is consumed.
	        	if (preferences.getBoolean("isDisableBack", false)) {
				}else {
					startActivity(new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
				}
        		return true;
	        }else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && preferences.getBoolean("keycodeVolumeUp_onTalkApplying", true)) {
	        	sendOrderedBroadcast(new Intent("com.zdzt.PTTKEY_DOWN", null), null);
	        	DordetiaLog.v("GridViewActivity","send broadcast down");
	        	return true;
			}
		}
		
		boolean handled = super.onKeyDown(keyCode, event) ;
		if (handled) return handled ;
		return false ;
	}

	
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	DordetiaLog.v("GridViewActivity","keyCode:"+keyCode);
    	boolean handled = true;
    	if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && preferences.getBoolean("keycodeVolumeUp_onTalkApplying", true)) {
    		sendOrderedBroadcast(new Intent("com.zdzt.PTTKEY_UP", null), null);
    		DordetiaLog.v("GridViewActivity","send broadcast up");
        }else {
        	handled = super.onKeyUp(keyCode, event) ;
        }
        return handled;
    }


	@Override	
    protected void onDestroy() {		
    	DordetiaLog.v("GridViewActivity","onDestroy()");
    	AppExitManager.getInstance().removeActivity(this);
    	// release() also runs exitApplication, so destroying this activity starts the timed
    	// process exit.
    	loginController.release();
    	super.onDestroy();
    }

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
	}
    
    @Override
    protected void onResume() {
		if(loginController != null){
			loginController.onResumeUpdate();
    	}		
		super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
		stopped = true;
    }
	@Override
	protected void onNewIntent(Intent intent) {
		DordetiaLog.v("GridViewActivity","onNewIntent()");
		String type=intent.getStringExtra("type");
		
		// Only the "SMS" and "callLog" types are acted on; null, empty or other types go straight
		// to the superclass.
		if(!"".equals(type) && type != null){
			DordetiaLog.v("GridViewActivity","onNewIntent() type:"+type);
			if(type.equals("SMS")){
				showSmsCompose(intent.getExtras());
			}else if(type.equals("callLog")){
				showDialer();
			}
		}	
		super.onNewIntent(intent);
	}



	@Override
	public void handleMessage(Message msg) {
        // Every message, including the events LoginActionHandler builds, goes to
        // SipSessionController's handler.
        SipSessionController.getInstance().sendToMsgHandler(msg);
    }




	@Override
	public void a(UsbDevice device, b.b_2 controlBlock) {
		// Stores isConnected as false; the device and block arguments are not read.
		preferences.edit().putBoolean("isConnected", false).commit();
	}
}
