package com.dordetia.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.groupcall.map.GPSMessengerService2;
import com.dordetia.activity.sms.ExpertChartActivity;
import com.dordetia.activity.sms.SmsReceiver;
import com.dordetia.data.UpdateScheduler;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.domian.SipMessageConstant;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.util.AppUtil;
import com.dordetia.util.GroupCallNotification;
import com.dordetia.util.NetworkErrorHandler;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.CrashHandler;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements GlobalSipPhoneListener.LoginResultListener{
	
	public static Boolean sessionActive = false;
    /**标题包含的内容*/
    private String titleString;
    /**参数装载*/
    private SharedPreferences preferences;
    /**未接来电红点*/
    private ImageView bottomCallIcon;
    /**未读消息红点*/
    private ImageView bottomMessageIcon;
    /**发现红点*/
    private ImageView bottomDiscoverIcon;
    /**图标*/
    private ImageView titleIcon;
    /**标题*/
    private TextView titleText;
    /**短消息广播接收器*/
    private BroadcastReceiver messageReceiver;
    /**最近联系人广播接收器*/ 
    private MissCallBroadcastReceiver missCallReceiver;
    /**再按一次可以后退*/
    private static Boolean exitPending = false;
    private SmsReceiver messageStateListener = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(this);
        if (!CommonUtil.ifLogin) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.fragment_main);
            initViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
	@Override
    protected void onDestroy() {
        if (null != messageStateListener) {
        	CmaSipPhoneHelper.getInstance().getGlobalListener().removeMessageStateListener(messageStateListener);
        }
    	if (null != missCallReceiver) {
            unregisterReceiver(missCallReceiver);
        }
    	
    	if (null != messageReceiver) {
    		unregisterReceiver(messageReceiver);
    	}
    	CmaSipPhoneHelper.getInstance().getGlobalListener().removeLoginResultListener(this);
        super.onDestroy();
    }
    
    private void initViews() {
        bottomCallIcon = (ImageView) findViewById(R.id.new_single_call_bottom);//未接来电红点
        bottomMessageIcon = (ImageView) findViewById(R.id.new_message_bottom);//消息图标
        bottomDiscoverIcon = (ImageView) findViewById(R.id.new_discover_bottom);//发现图标
        
        titleIcon = (ImageView) findViewById(R.id.iv_titlebar);//标题图标
        titleIcon.setImageResource(R.drawable.worklist);//标题图标
        titleText = (TextView) findViewById(R.id.tv_titlebar_description);//标题
        titleString = getString(R.string.app_name);
        String loginMode = preferences.getString("login_mode", "");
        if ("ftp".equals(loginMode)) {//登录模式为FTP时
        	//在应用名后拼接两个空格，再拼接电话号码
            titleString = getString(R.string.app_name) + getString(R.string.two_spaces) + getString(R.string.two_spaces) + SipUtil.matchSipName(BackResult.phone);
        }
        titleText.setText(titleString);
        FunctionUIManager.getInstance().setActivity(this);//设置Activity，
        FunctionUIManager.getInstance().initMenus();//初始化菜单

        DordetiaLog.v("MainActivity", "initUI");
        messageStateListener = SmsReceiver.getInstance();
        CmaSipPhoneHelper.getInstance().getGlobalListener().addMessageStateListener(messageStateListener);
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().allowAcceptCall();//允许接收呼叫
        
        // 在一些设备上加入白名单保活程序 
        if(!(Version.display().contains("CMS_T1"))) {
        	requestBatteryWhitelist();
        }
        registerMessageReceiver();
        registerMissCallReceiver();//注册广播接收器，它来显示“最近通话”
        updateUnreadBadge();//更新红点提示，它来提示未查看的消息
        
        if (preferences.getBoolean("auto_secret_video_mode", false)
        		|| preferences.getBoolean("secret_video_mode", false)) {
        	String videoCameraChoose = preferences.getString("cameraChoose", "0");
        	if (!videoCameraChoose.equals("2")) {
        		NetworkErrorHandler.enableSecretVideo();//开启加密视频通话模式
        	}
		}
        if (preferences.getBoolean("log_dscp", false)) {
        	CrashHandler.sendFileToServer();//发送崩溃日志到服务器上
        }     
        UpdateScheduler.start(this);
    }
    private void requestBatteryWhitelist()
    {
        if(Version.sdkAboveOrEqual(23))
        {
            PowerManager mPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            if (mPowerManager != null) {
                if (!mPowerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    @SuppressLint("BatteryLife") Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackPress();
                break;
            
        }
        return false;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                Intent intent = new Intent("com.zdzt.PTTKEY_UP", null);
                sendOrderedBroadcast(intent, null);
            }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle arg0) {
        
    }
    /**
     * 再按一次返回
     */
    private void handleBackPress() {
        if (!exitPending) {
            exitPending = true;
            String loginMode = preferences.getString("login_mode", "");
            if ("ftp".equals(loginMode)) {//登录模式为FTP时
            	Toast.makeText(MainActivity.this, getString(R.string.doubleclick_background), Toast.LENGTH_SHORT).show();
            } else {//其他登录模式且再按一次可以后退
            	 Toast.makeText(MainActivity.this, getString(R.string.doubleclick_exit), Toast.LENGTH_SHORT).show();
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
            return;
        }
        
        String loginMode = preferences.getString("login_mode", "");
        if ("ftp".equals(loginMode)) {//登录模式为FTP时
            startActivity(new Intent().setAction(Intent.ACTION_MAIN).addCategory(
                    Intent.CATEGORY_HOME));
        } else {//其他登录模式，如果再按一次，则关闭界面
            JsoaGlobalVar.exitSet = true;
            GroupCallNotification.cancelNotifications(MainActivity.this);
            GPSMessengerService2.getInstance().stopAll();
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().logout();
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().destroy();
            moveTaskToBack(true);
            MyApplication.shutdownApp();
        }
    
    }
    
    @Override
    protected void onNewIntent(Intent intent) {

        final String type = intent.getStringExtra("type");

        if (!"".equals(type) && type != null) {
            if (type.equals("PTT")) {
                FunctionUIManager.getInstance().selectGroupTab();
            } else if (type.equals("SMS")) {
                String from = intent.getStringExtra(SipMessageConstant.FIELD_FROM);
                //取“-”之前的部分作为发送者
                if (from.contains("-")) {
                    from = from.split("-")[0];
                }
                Intent smsIntent = new Intent(MainActivity.this, ExpertChartActivity.class);
                smsIntent.putExtra("sender", from);
                startActivity(smsIntent);
            } else if (type.equals("callLog")) {//最近联系人界面
                FunctionUIManager.getInstance().selectSingleTab();
            } else if(type.equals("ADD_PTT")) {
				CmaSipPhoneHelper.getInstance().getSipPhoneImpl().changeGroup(intent.getStringExtra("num"), intent.getStringExtra("num"));
				FunctionUIManager.getInstance().selectGroupTab();
			}
        }
        super.onNewIntent(intent);
    }
    
    /**
     * 消息广播接收器，用来更新“消息状态”，对应于消息广播接收器
     */
    public class ReceiveMsgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if (action.equals("com.dordetia.hideMessageCircle")) {
        		// 隐藏消息状态显示红色图标，对应于com.dordetia.hideMessageCircle
        		bottomMessageIcon.setVisibility(View.GONE);
        	} else {
        		updateUnreadBadge();
        	}
        }
    }
    
    /**
     * 最近联系人广播接收，接收“红点提示信号”
     */
    public class MissCallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // 显示一个红色点表明一个新的最近通话
                if ("com.dordetia.showMissCall".equals(action)) {
                    bottomCallIcon.setVisibility(View.VISIBLE);
                } else if ("com.dordetia.hideMissCall".equals(action)) { // 隐藏最近通话红点
                    bottomCallIcon.setVisibility(View.GONE);
                } else if ("com.dordetia.showDiscoveryCircle".equals(action)) {
                    if (!(FunctionUIManager.getInstance().isDiscoverSelected())) {
                        bottomDiscoverIcon.setVisibility(View.VISIBLE);
                    }
                    AppUtil.discoveryNewFlag = true;
                } else if ("com.dordetia.hideDiscoveryCircle".equals(action)) {
                    String comeFrom = intent.getStringExtra("comeFrom");
                    if ("taskExecute".equals(comeFrom)) {
                        AppUtil.discoveryNewFlag = false;
                    }
                    bottomDiscoverIcon.setVisibility(View.GONE);
                }
            }
        }
    }
    /**注册广播接收器，它来显示“最近通话”*/
    private void registerMissCallReceiver() {
        missCallReceiver = new MissCallBroadcastReceiver();
        IntentFilter missCallIntentFilter = new IntentFilter();
        // 最近通话
        missCallIntentFilter.addAction("com.dordetia.showMissCall");
        missCallIntentFilter.addAction("com.dordetia.hideMissCall");
        missCallIntentFilter.addAction("com.dordetia.showDiscoveryCircle");
        missCallIntentFilter.addAction("com.dordetia.hideDiscoveryCircle");
        registerReceiver(missCallReceiver, missCallIntentFilter);
    }

    /**注册短消息广播接收器*/
    public void registerMessageReceiver() {
        // 注册短消息广播接收器
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.dordetia.broadcast.REFRESH_MESSAGE_BOTTOM");
        intent.addAction("com.dordetia.hideMessageCircle");
        messageReceiver = new ReceiveMsgBroadcastReceiver();//ReceiveMsgBroadcastReceive，接收消息广播
        registerReceiver(messageReceiver, intent);
    }
   
    private void updateUnreadBadge() {
         int count = 0;
         Cursor cursor;
         for (Map map: DBHelper.getInstance().getAllSendersByReceiver(BackResult.phone)) {
             String sender = map.get("sender").toString();
             cursor = DBHelper.getInstance().getInformationsBySender(sender);
             cursor.moveToFirst();
             int unread = 0;
             while (!cursor.isAfterLast()) {
                 int read = cursor.getInt(cursor.getColumnIndex("READ"));
                 if (read == 0) {
                     unread += 1;
                 }
                 cursor.moveToNext();
             }
             count += unread;
         }
         if (count > 0) {
             bottomMessageIcon.setVisibility(View.VISIBLE);
         } else {
             bottomMessageIcon.setVisibility(View.GONE);
         }
    }

    /**ftp登录时，将标题中的姓名更新*/
	@Override
	public void onLoginResult(final int result) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 if (result == 1) {
					 UpdateScheduler.start(MainActivity.this);
				 }
				 String loginMode = preferences.getString("login_mode", "");
	              if ("ftp".equals(loginMode)) {
	            	  switch (result) {
						case 1:
						case 3:
							titleString = getString(R.string.app_name) + getString(R.string.two_spaces) + getString(R.string.two_spaces) + SipUtil.matchSipName(BackResult.phone);
	        	            if (titleText != null) {
	        	                titleText.setText(titleString);
	        	            }
							 break;
						}
	              }
			}
		});
		
	}

}
