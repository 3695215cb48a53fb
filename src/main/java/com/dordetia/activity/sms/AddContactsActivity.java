/*
 * Lets the user pick message recipients, with two tabs that swap a contacts fragment and a chat
 * group fragment into the same container. In onStart the launching intent picks the mode: with
 * "isCreateGroup" the contacts fragment edits a group and the top and bottom bars are hidden;
 * otherwise it enters group mode. Confirm reads the selected SIP numbers from ContactsFragment's
 * static selection. If the caller supplied both "id" and "type", the numbers are returned to it as
 * a result; otherwise a chat is opened in ExpertChartActivity. The static selection is shared
 * state, and it is cleared on cancel and on confirm from the contacts tab.
 */
package com.dordetia.activity.sms;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.activity.singlecall.ContactsFragment;
import com.dordetia.domian.SipMessageConstant;

public class AddContactsActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout bottomLayout;
	private View topLayout;
	private RelativeLayout selectContactsLayout;
	private RelativeLayout selectChatGroupLayout;
	private TextView contactsLabel;
	private TextView chatGroupLabel;
	private LinearLayout titleBar;
	private TextView titleDescription;
	private Button cancelButton;
	private Button confirmButton;

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private ContactsFragment contactsFragment;
	private ChatGroupFragment chatGroupFragment;
	private Fragment currentFragment;
	private String selectedContacts = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_message_contacts);
		initViews();
	}

	/**
	 * The empty override skips the superclass call, so no view or fragment state is stored for
	 * recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so the group or edit mode is reapplied
		// each time.
		boolean isCreateGroup = getIntent().getBooleanExtra("isCreateGroup",
				false);
		String modifyGroup = getIntent().getStringExtra("modifyGroup");
		if (isCreateGroup) {
			String description = getString(R.string.create_group);
			// A non-null "modifyGroup" only changes the title; editGroup receives modifyGroup
			// whether or not it is null.
			if (modifyGroup != null) {
				description = getResources().getString(R.string.modify_group);
			}
			contactsFragment.editGroup(modifyGroup);
			if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
				bottomLayout.setVisibility(View.GONE);
			}
			if (topLayout != null && topLayout.getVisibility() == View.VISIBLE) {
				topLayout.setVisibility(View.GONE);
			}
			if (titleDescription != null) {
				titleDescription.setText(description);
			}
		} else {
			contactsFragment.enterGroupMode();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		bottomLayout = (LinearLayout) this.findViewById(R.id.ll_add_contacts_bottom);
		topLayout = this.findViewById(R.id.rl_add_contacts_top);
		titleBar = (LinearLayout) this.findViewById(R.id.ll_titlebar_control);
		titleBar.setOnClickListener(this);
		titleDescription = (TextView) this.findViewById(R.id.tv_titlebar_description);
		cancelButton = (Button) this.findViewById(R.id.cancel_add_contacts);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) this.findViewById(R.id.selected_add_contacts);
		confirmButton.setOnClickListener(this);
		selectContactsLayout = (RelativeLayout) this
				.findViewById(R.id.select_contacts);
		selectContactsLayout.setOnClickListener(this);
		selectChatGroupLayout = (RelativeLayout) this
				.findViewById(R.id.select_chat_group);
		selectChatGroupLayout.setOnClickListener(this);
		contactsLabel = (TextView) this.findViewById(R.id.tv_select_contacts);
		chatGroupLabel = (TextView) this.findViewById(R.id.tv_select_chat_group);

		fragmentManager = getFragmentManager();
		contactsFragment = new ContactsFragment();
		chatGroupFragment = new ChatGroupFragment();
		// The contacts tab is shown first, and its label is highlighted to match.
		switchFragment(contactsFragment);

		if (contactsLabel.getVisibility() == View.VISIBLE) {
			contactsLabel.setTextColor(getResources().getColor(R.color.title_color));
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.cancel_add_contacts:
			// Clears the static selection so it does not carry over into the next time the picker
			// is opened.
			if (contactsFragment != null) {
				ContactsFragment.selectedElements.clear();
			}
			finish();
			break;
		case R.id.selected_add_contacts:
			if (currentFragment != null) {
				if (currentFragment == contactsFragment) {
					// selectedContacts is only refreshed while the contacts tab is current; on the
					// group tab it keeps its earlier value, which starts as "".
					selectedContacts = ContactsFragment.getSelectedSipNums();
					ContactsFragment.selectedElements.clear();
				}
			}
			Intent intent = getIntent();
			// A result is returned only when the caller passed both "id" and "type", and those two
			// extras are echoed back.
			if (intent != null && intent.hasExtra("id") && intent.hasExtra("type")) {
				Intent result = new Intent();
				result.putExtra("contacts", selectedContacts);
				result.putExtra("id", intent.getStringExtra("id"));
				result.putExtra("type", intent.getStringExtra("type"));
				setResult(RESULT_OK, result);
				finish();
			} else {
				// With nothing selected a toast is shown and the screen stays open.
				if (selectedContacts.equals("")) {
					Toast.makeText(this, "未选择联系人", Toast.LENGTH_SHORT).show();
				} else {
					startChat();
				}
			}
			break;
		case R.id.select_contacts:
			if (currentFragment != contactsFragment) {
				switchFragment(contactsFragment);
				if (contactsLabel.getVisibility() == View.VISIBLE) {
					contactsLabel.setTextColor(getResources().getColor(R.color.title_color));
				}
				if (chatGroupLabel.getVisibility() == View.VISIBLE) {
					chatGroupLabel.setTextColor(getResources().getColor(R.color.black));
				}
			}
			break;
		case R.id.select_chat_group:
			if (currentFragment != chatGroupFragment) {
				switchFragment(chatGroupFragment);
				if (contactsLabel.getVisibility() == View.VISIBLE) {
					contactsLabel.setTextColor(getResources().getColor(R.color.black));
				}
				if (chatGroupLabel.getVisibility() == View.VISIBLE) {
					chatGroupLabel.setTextColor(getResources().getColor(R.color.title_color));
				}
			}
			break;
		case R.id.ll_titlebar_control:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void switchFragment(Fragment targetFragment) {
		// currentFragment is updated before the transaction so that the tab checks in onClick see
		// the new tab at once.
		currentFragment = targetFragment;
		if (targetFragment == contactsFragment) {
			// Select mode is set again each time the contacts tab is shown.
			contactsFragment.setSelectMode(true);
		}
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.contain, targetFragment);
		// Allowing state loss lets the swap go through even after the state has been saved.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 开始会话
	 */
	private void startChat() {
		// The selected numbers go into FIELD_FROM with an empty FIELD_FROM_FULL, and this picker
		// then finishes, so Back from the chat skips it.
		Intent chatIntent = new Intent(this, ExpertChartActivity.class);
		Bundle data = new Bundle();
		data.putString(SipMessageConstant.FIELD_FROM, selectedContacts);
		data.putString(SipMessageConstant.FIELD_FROM_FULL, "");
		chatIntent.putExtras(data);
		startActivity(chatIntent);
		finish();
	}

}
