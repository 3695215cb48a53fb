/*
 * Shows the user's number, name and online state, plus entries that open settings screens, an exit
 * action and a hold-to-dial SOS button. onCreateView binds the views, sets the initial state from
 * global flags and registers login-result and network-disconnect callbacks, which onDestroy
 * removes. The callbacks post their view changes through runOnUiThread. SOS dials only after a
 * 3000 ms hold: a Timer starts on press and is cancelled by an earlier release.
 */
package com.dordetia.activity.me;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.AboutActivity;
import com.dordetia.activity.MyApplication;
import com.dordetia.activity.R;
import com.dordetia.activity.clusterconfig.AdvanceConfigs;
import com.dordetia.activity.clusterconfig.ProfesionalSetting;
import com.dordetia.activity.groupcall.map.GPSMessengerService2;
import com.dordetia.activity.loginconfig.LoginSetting;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.activity.orgstructure.OffLineUserHelper;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.util.AppUtil;
import com.dordetia.util.GroupCallNotification;
import com.dordetia.util.CallStateManager;
import com.dordetia.utils.CmaCustomDefaultConfig;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 
 * 我的主界面，用来展示用户的相关信息，以及各个配置项
 * 
 * 
 */
public class MeFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener, GlobalSipPhoneListener.LoginResultListener,
		GlobalSipPhoneListener.NetWorkDisconnectListener {

	private ImageView sosButton;

	private TextView sipNumberText, positionText,stateText;

	private ImageView stateIcon, userStateIcon;

	private LinearLayout loginSettingsItem, commonSettingsItem,
			advancedSettingsItem, aboutSettingsItem, exitAppItem;

	private Drawable onlineIcon, offlineIcon;

	/**
	 * Millisecond time of the last SOS press, compared on release to tell a tap from a completed
	 * hold.
	 */
	private long isPressed = 0;

	private String sipNum;

	private Timer timer = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_dordetia_me_main,
				container, false);
		bindViews(view);
		updateState();
		registerListeners();
		return view;
	}
	
	private void registerListeners() {
		
		CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addNetWorkDisconnectListener(this);
	}

	/**
	 * In offline mode nothing is updated and sipNum keeps its last value. Otherwise a registration
	 * failure count above zero or a network error shows offline.
	 */
	private void updateState() {

		if (!JsoaGlobalVar.isOffLineMode) {
			loadSipNum();
			if (JsoaConst.registered_Fail_Total > 0 // 手机sip信息注册失败
					|| JsoaGlobalVar.network_error) { // 手机网络断开
				stateIcon.setImageDrawable(offlineIcon);
				stateText.setText("离线");
			} else { // registered and network connected
				stateIcon.setImageDrawable(onlineIcon);
				stateText.setText("在线");
			}
		}

	}

	private void bindViews(View view) {

		userStateIcon = (ImageView) view.findViewById(R.id.user_state_icon);
		sosButton = (ImageView) view.findViewById(R.id.sos_dial);
		sosButton.setOnTouchListener(this);

		sipNumberText = (TextView) view.findViewById(R.id.user_sip_number);
		positionText = (TextView) view.findViewById(R.id.user_position);
		stateIcon = (ImageView) view.findViewById(R.id.smartphone);

		stateText = (TextView) view.findViewById(R.id.tv_user_state);
		

		loginSettingsItem = (LinearLayout) view
				.findViewById(R.id.ll_login_settings);
		loginSettingsItem.setOnClickListener(this);
		commonSettingsItem = (LinearLayout) view
				.findViewById(R.id.ll_common_settings);
		commonSettingsItem.setOnClickListener(this);
		advancedSettingsItem = (LinearLayout) view
				.findViewById(R.id.ll_advanced_settings);
		advancedSettingsItem.setOnClickListener(this);
		aboutSettingsItem = (LinearLayout) view
				.findViewById(R.id.ll_about_settings);
		aboutSettingsItem.setOnClickListener(this);
		exitAppItem = (LinearLayout) view.findViewById(R.id.ll_exit_app);
		exitAppItem.setOnClickListener(this);

		onlineIcon = getActivity().getResources().getDrawable(
				R.drawable.public_web_on_line);
		offlineIcon = getActivity().getResources().getDrawable(
				R.drawable.public_web_off_line);

        
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_login_settings:
			startActivity(new Intent(getActivity(), LoginSetting.class));
			break;
		case R.id.ll_common_settings:
			startActivity(new Intent(getActivity(), AdvanceConfigs.class));
			break;
		case R.id.ll_advanced_settings:
			startActivity(new Intent(getActivity(), ProfesionalSetting.class));
			break;
		case R.id.ll_about_settings:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.ll_exit_app:
			// Shutdown order: flag the exit, release offline monitoring if active, stop location
			// updates, clear notifications, reset call state, then log out of SIP.
			JsoaGlobalVar.exitSet = true;
			if (JsoaGlobalVar.isOfflineSupported
					&& JsoaGlobalVar.isOffLineMode) {
				// 取消离线状态监听
				OffLineUserHelper.getInstance().release();
			}

			JsoaGlobalVar.restartState = 0;

			GPSMessengerService2.getInstance().stopAll();

			GroupCallNotification.cancelNotifications(getActivity());

			CallStateManager.getInstance().reset();

			CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
					.logout();
			// 注销3秒后强制退出
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				public void run() {
					DordetiaLog.d("MeFragment", "3000ms unregister failed,force to exit");
					CmaSipPhoneHelper.getInstance()
							.getSipPhoneImpl().destroy();
					if (getActivity() != null)
						getActivity().moveTaskToBack(true);
					MyApplication.shutdownApp();
				}
			};
			handler.postDelayed(r, 3000);
			break;
		default:
			break;
		}
	}

	/**
	 * Uses httpSosNumber when non-empty, else sipNum, with "sos" appended, so 8001 becomes
	 * "8001sos". With neither it shows a toast. It runs on the Timer's thread, hence runOnUiThread
	 * for the toast.
	 */
	private void dialSos() {

		if (CmaCustomDefaultConfig.httpSosNumber != null
				&& !"".equals(CmaCustomDefaultConfig.httpSosNumber)) {

			AppUtil.startSingleCall(getActivity(), "outAudioCall",
					CmaCustomDefaultConfig.httpSosNumber + "sos");

		} else {

			if (sipNum != null) {

				AppUtil.startSingleCall(getActivity(), "outAudioCall", sipNum
						+ "sos");

			} else {

				if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(),
									"未配置SOS号码，请联系管理员", Toast.LENGTH_SHORT).show();
						}
					});

			}
		}

	}

	private void loadSipNum() {

		sipNum = CommonUtil.getOrgStructSipNum();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for every event keeps this view getting the rest of the gesture. For
		// example, a release 1200 ms after press gives 1200 < 3000, so the timer is cancelled and
		// nothing is dialled. A hold past 3000 ms lets the task cancel its own timer and dial.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((ImageView) v).setImageResource(R.drawable.sos_dial_down);
			isPressed = System.currentTimeMillis();
			// 长按3秒后拨打SOS
			final Timer sosTimer = new Timer();
			timer = sosTimer;
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					sosTimer.cancel();
					dialSos();
				}
			}, 3000);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			((ImageView) v).setImageResource(R.drawable.sos_dial_normal);
			// By 3000 ms the task has run or is running, so only earlier releases cancel it.
			if (System.currentTimeMillis() - isPressed < 3000) {
				timer.cancel();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reread on every resume so the number and matched name follow BackResult.phone after
		// another screen closes.
		sipNumberText.setText(BackResult.phone);
		positionText.setText(SipUtil.matchSipName(BackResult.phone));
		
	}
	
	@Override
	public void onDestroy() {
		
		// Pairs with registerListeners; without it the global listener would keep calling into
		// this fragment after it is destroyed.
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeLoginResultListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeNetWorkDisconnectListener(this);
		
		super.onDestroy();
	}

	@Override
	public void onLoginResult(final int state) {
		
		if (getActivity() != null)
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (state == 1) {
						sipNumberText.setText(BackResult.phone);
						positionText.setText(SipUtil.matchSipName(BackResult.phone));
						
						if (!"在线".equals(stateText.getText())) {
							stateIcon.setImageDrawable(onlineIcon);
							stateText.setText("在线");
						}
						
				} else if (state == 3) {
					
					positionText.setText(SipUtil.matchSipName(BackResult.phone));
						
				} else if (state == 0
						|| state == 2) {

					if (!"离线".equals(stateText.getText())) {
						stateIcon.setImageDrawable(offlineIcon);
						stateText.setText("离线");
					}
				}
				
			}
		});
		
	}

	@Override
	public void onNetWorkDisconnect() {
		
		if (getActivity() != null)
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (!"离线".equals(stateText.getText())) {
					stateIcon.setImageDrawable(offlineIcon);
					stateText.setText("离线");
				}
				
			}
		});
		
	}
}
