/*
 * Drives login, logout and window-title updates for GridViewActivity. The constructor registers
 * this object with ActionManager for state, disconnect and network-change events, and turns on
 * GPS. Then, depending on the restartState intent extra, it enters offline mode, logs in with
 * stored credentials, or does neither. run() handles those events: it ends calls and logs in again
 * when the server is unreachable, and rewrites the title with the username and network status.
 * exitApplication and unregisterAndRestart end calls and send unregister events through the
 * activity before exiting or restarting the app.
 */
package com.dordetia.jsoa.activity.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.activity.utils.MyApplication;
import com.dordetia.jsoa.activity.utils.NotificationHelper;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.gps.GPSMessengerService;
import com.dordetia.jsoa.sip.UIutil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.event.ChangeNetWork;
import com.dordetia.jsoa.sip.event.NetWorkDisconnect;
import com.dordetia.jsoa.sip.event.OffLineInitEvent;
import com.dordetia.jsoa.sip.event.StateChangedEvent;
import com.dordetia.jsoa.sip.event.SubscribeDynamicGroupEvent;
import com.dordetia.jsoa.sip.event.UnregisterEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.StorageUtils;
import com.dordetia.utils.logUtils.DordetiaLog;

public class LoginActionHandler implements Action {

    /**
     * Holds the constructor's context cast to GridViewActivity, so only that activity can create
     * this handler.
     */
    GridViewActivity activity = null;

    /**
     * Appended to the title; run() switches it between the connect and disconnect strings.
     */
    private String networkText = "";
    private int restartState = 0;   //0-第一次启动; 1-从离线启动; 2-从在线启动
    /**
     * Set only for restartState 1; onResumeUpdate appends it to the title.
     */
    private String offlineText = "";
    private  int flags=0;
    private SharedPreferences preferences;
    public LoginActionHandler(Context context) {        			
        // These names must match the ones passed to the remove calls in release().
        ActionManager.getInstance().addStateChangeAction(this,
                "GridViewActivityCompanyStateChangeAction");
        ActionManager.getInstance().addNetWorkDisconnectAction(this,
                "GridViewActivityCompanyNetWorkDisconnectAction");
        ActionManager.getInstance().addChangeNetWorkAction(this,
                "GridViewActivityCompanyChangeNetWorkAction");
        activity = (GridViewActivity)context;
        preferences = activity.getSharedPreferences("com.dordetia.jsoa_preferences",
                Context.MODE_PRIVATE);

		GPSMessengerService.setGpsSettingOption(activity); //设置GPS服务
		GPSMessengerService.getInstance().switchOnGps(activity);

        // When the extra is missing this is 0, which neither enters offline mode nor logs in.
        restartState = activity.getIntent().getIntExtra("restartState", 0);
        if (restartState == 1) {
            offlineText = activity.getString(R.string.offlinestr);
            JsoaGlobalVar.isOffLineMode = true;
        }
        networkText = activity.getString(R.string.user_network_connect);
        activity.showPtt((Bundle) null);
        if(restartState == 1){
        	Message msg = Message.obtain(null, 0, new OffLineInitEvent());
        	activity.handleMessage(msg);
        }else if (restartState == 2) {
        	loginWithSavedCredentials();
			}   	
	}

	//1:退出程序
	public void exitApplication(){
		// Call teardown is skipped while a network error is flagged; the two messages below are
		// sent in every case.
		if (!JsoaGlobalVar.network_error) {
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallExit();
			
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();

			NotificationHelper.getInstance().cancelNotification2();
		}
		Message msg1 = Message.obtain(null,0, new SubscribeDynamicGroupEvent(0,true));
		activity.handleMessage(msg1);
		Message msg2 = Message.obtain(null,0,new UnregisterEvent());
		activity.handleMessage(msg2);
		//清除所有状态栏通知信息
		UIutil.clearAllNotifications_dueto_unregister(activity);

		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one. exitApp runs after 3000 ms, then the controller is destroyed and System.exit
		// runs 2000 ms later, whether or not unregistering finished.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				DordetiaLog.v("GridViewActivityCompany","3000ms unregister failed,force to exit");
				((MyApplication)activity.getApplication()).exitApp();

				handler.postDelayed(new Runnable(){
					@Override
					public void run(){
						DordetiaLog.v("GridViewActivityCompany","2000ms exit completely");
						SipSessionController.getInstance().destroy();
						System.exit(0);
					}

				},2000);

			}
		},3000);

	}

	//2:重启
	public void unregisterAndRestart(int restartState){
		// Unlike exitApplication, this sends no groupCallExit and no group subscription event
		// before exitAppWithRestart receives restartState.
		if (!JsoaGlobalVar.network_error) {
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();

			NotificationHelper.getInstance().cancelNotification2();
		}
		Message msg = Message.obtain(null,0,new UnregisterEvent());
		activity.handleMessage(msg);
		//清除所有状态栏通知信息；
		UIutil.clearAllNotifications_dueto_unregister(activity);
		((MyApplication)activity.getApplication()).exitAppWithRestart(restartState);

	}

	/**
	 * Called from GridViewActivity.onDestroy; it detaches from the events and then starts the full
	 * exit sequence.
	 */
	protected void release() {
		ActionManager.getInstance().removeStateChangeAction(
				this, "GridViewActivityCompanyStateChangeAction");
		ActionManager.getInstance().removeNetWorkDisconnectAction(
				this,
				"GridViewActivityCompanyNetWorkDisconnectAction");
		ActionManager.getInstance().removeChangeNetWorkAction(this,
				"GridViewActivityCompanyChangeNetWorkAction");
		DordetiaLog.v("GridViewActivityCompany", "onDestroy()");
		exitApplication();
	}

	@Override
	public void run(Object data) {
		DordetiaLog.v("GridViewActivityCompany", "handleMessage");
        if (data instanceof StateChangedEvent) {
				
            State state = ((StateChangedEvent) data).getNewState();
			DordetiaLog.d("GridViewActivityCompany",""+ state.getCode());
            // When the server is unreachable, any call is ended and login is retried with the
            // stored credentials.
            if (state == State.UNREACHABLE) {
                CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
                CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
                NotificationHelper.getInstance().cancelNotification2();
                loginWithSavedCredentials();

			}else if (state == State.REGISTERED_FAIL) {
					// A failed registration shows the title without the network status text.
					showTitle(activity.getString(R.string.app_name) + " "
							+ activity.getString(R.string.user_num_hint)
							+ preferences.getString("username", "")
							);
			}else if (state == State.REGISTERED) {
					networkText = activity.getString(R.string.user_network_connect);
					showTitle(activity.getString(R.string.app_name) + " "
							+ activity.getString(R.string.user_num_hint)
							+ preferences.getString("username", "")
							+ networkText
							);
			}else if(state == State.NETWORK_EXCEPTION){
					// groupCallExit runs only when pingServerSetting is on and the ping count
					// exceeds netWorkExWholeNum (default "2"). With 2, a count of 3 exits and a
					// count of 2 does not. A non-numeric setting makes parseInt throw.
					if (preferences.getBoolean("pingServerSetting", false) && JsoaConst.pingServerTotal>Integer.parseInt(preferences.getString("netWorkExWholeNum", "2"))){
                        DordetiaLog.d("GridViewActivityCompany","NETWORK_EXCEPTION----groupCallExit");
                        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallExit();
					}
                // When started offline, the title is left as it was.
                if (restartState == 1) {
						return;
                    }	
					showTitle(activity.getString(R.string.app_name) + " "
							+ activity.getString(R.string.user_num_hint)
							+ preferences.getString("username", "")
							);
			}
        }
		
		if (data instanceof NetWorkDisconnect) {   //网络断开
			DordetiaLog.d( "GridViewActivityCompany"  , "ActionChain to handle: NetWorkDisconnect" );
			networkText = activity.getString(R.string.user_network_disconnect);
			showTitle(activity.getString(R.string.app_name) + " "
					+ activity.getString(R.string.user_num_hint)
					+ preferences.getString("username", "")
					+ networkText
					);
		}
		
		if (data instanceof ChangeNetWork) { 
			DordetiaLog.d( "GridViewActivityCompany"  , "ActionChain to handle: ChangeNetWork" );
			networkText = activity.getString(R.string.user_network_connect);
			showTitle(activity.getString(R.string.app_name) + " "
					+ activity.getString(R.string.user_num_hint)
					+ preferences.getString("username", "")
					+ networkText
					);
		}

	}

	private void showTitle(final String title) {
		// Posting through runOnUiThread makes sure the title is set on the UI thread, whichever
		// thread delivered the event.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {				
				activity.setTitle(title);
			}
			
		});
	}

	private void loginWithSavedCredentials() {
        // Credentials come from the SIP helper's preferences; this local variable shadows the
        // field.
        SharedPreferences preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		// The defaults are port 5060 and org port 80; a stored value that is not a number makes
		// parseInt throw NumberFormatException.
		int port = Integer.parseInt(preferences.getString("port_config", "5060"));
        String username = preferences.getString("username", "");
        String pwd = preferences.getString("password", "");
        String server = preferences.getString("server", "");
		int orgPort = Integer.parseInt(preferences.getString("org_port", "80"));
		BackResult.serverback=server;
		BackResult.phone=username;
		DordetiaLog.v("GridViewActivityCompany","get SharedPreferences:"+username+","+server+","+port);
		CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
				.login(username, pwd, server, port, orgPort);
	}
	/**
	 * Called from GridViewActivity.onResume, so it sets the title directly. It then re-enables
	 * incoming calls, if the SIP phone implementation exists, and checks storage.
	 */
	public void onResumeUpdate() {
		//标题姓名显示
		activity.setTitle(activity.getString(R.string.app_name) + " "
				+ activity.getString(R.string.user_num_hint)
				+ preferences.getString("username", "")
				+ networkText
				+ offlineText
				);
		if (CmaSipPhoneHelper.getInstance().getSipPhoneImpl() != null) {
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().allowAcceptCall();
		}
        //存储不足；
        checkStorage();
	}

    //存储不足的判断；
    private void checkStorage() {
        // With less than 1 MB free, a status-bar notification and a toast warn of low storage on
        // every resume.
        if(StorageUtils.getFreeSpaceMb()<1) {
            // show state on status bar and notification bar
            NotificationHelper.showNotification(R.drawable.stat_notify_disk_full,
                    R.string.not_enough_storage, activity, 6);

            // show toast
            Toast.makeText(activity, R.string.not_enough_storage, Toast.LENGTH_LONG).show();
        }

    }

}
