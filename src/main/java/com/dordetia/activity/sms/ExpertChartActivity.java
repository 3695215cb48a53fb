package com.dordetia.activity.sms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.SipMessageConstant;

import java.util.ArrayList;
import java.util.Map;

public class ExpertChartActivity extends BaseActivity {

	public interface TouchListener {
		public boolean onTouch(MotionEvent event);
	}

	private Fragment contentFragment = null;

	/**
	 * This is static, so it outlives this activity. It is only replaced when the intent carries
	 * FIELD_FROM.
	 */
	public static String currentSender = "";

	// 保存各Fragment的触摸处理代理
	private ArrayList<TouchListener> touchListeners = new ArrayList<TouchListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.expert_chat);

		if (contentFragment == null) {
			contentFragment = new ComposeMessageFragment();
			
			if(this.getIntent().getStringExtra(SipMessageConstant.FIELD_FROM) != null){
				currentSender = this.getIntent().getStringExtra(SipMessageConstant.FIELD_FROM);
			}
			
			Bundle args = new Bundle();
			args.putString(SipMessageConstant.FIELD_FROM, currentSender);
			args.putString(SipMessageConstant.FIELD_FROM_FULL, currentSender);
			contentFragment.setArguments(args);
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fts = fm.beginTransaction();
		fts.replace(R.id.fragmentContainer, contentFragment,
				ExpertChartActivity.class.toString());
		fts.commitAllowingStateLoss();
		// This runs the replace now, so the fragment is attached before any key event reaches
		// onKeyDown.
		fm.executePendingTransactions();
	}

	public void addTouchListener(TouchListener addTouchProcesor) {
		touchListeners.add(addTouchProcesor);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every listener sees every event and its result is ignored. Normal dispatch always
		// follows.
		for (TouchListener touchListener : touchListeners) {
			touchListener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		int unreadCount = 0;

		// This counts rows with READ == 0 across all senders for BackResult.phone. The message
		// indicator is hidden only when none are left.
		for (Map sender : DBHelper.getInstance()
				.getAllSendersByReceiver(BackResult.phone)) {
			Cursor cursor = DBHelper.getInstance().getInformationsBySender(
					sender.get("sender").toString());
			cursor.moveToFirst();
			int tempUnreadCount = 0;
			while (!cursor.isAfterLast()) {
				int read = cursor.getInt(cursor.getColumnIndex("READ"));
				if (read == 0) {
					tempUnreadCount++;
				}
				cursor.moveToNext();
			}
			unreadCount += tempUnreadCount;
		}

		if (unreadCount == 0) {
			Intent intent = new Intent("com.dordetia.hideMessageCircle");
			ExpertChartActivity.this.sendBroadcast(intent);
		}

	}

	/**
	 * 按键事件交给聊天Fragment处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the fragment exists, its answer is final and super never sees the key.
		if (contentFragment != null) {
			boolean handled = ((ComposeMessageFragment) contentFragment)
					.handleKeyDown(keyCode, event);
			return handled;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A later instance started without FIELD_FROM then passes null to its fragment.
		currentSender = null;
	}

}
