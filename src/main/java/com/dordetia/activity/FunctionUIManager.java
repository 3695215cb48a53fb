/*
 * Drives the activity's bottom menu. initMenus builds five MenuTab objects from the activity's
 * views, and menuTabs keeps only the tabs enabled in preferences, with the "me" tab always
 * appended last. Every click from the tabs and from the password dialog goes through onClick.
 * onClick selects one tab, deselects the rest and has that tab swap its fragment in. Entering "me"
 * can first require a password. setActivity must come before initMenus, and initMenus before the
 * other methods, since they dereference the activity, the tabs and the dialog.
 */
package com.dordetia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordetia.activity.discover.DiscoveryFragment;
import com.dordetia.activity.groupcall.GroupCallFragment;
import com.dordetia.activity.groupcall.GroupMemberListFragment;
import com.dordetia.activity.groupcall.GroupsFragment;
import com.dordetia.activity.me.MeFragment;
import com.dordetia.activity.singlecall.ContactsFragment;
import com.dordetia.activity.singlecall.SingleCallFragment;
import com.dordetia.activity.sms.MessageFragment;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单工作中枢，负责菜单点击事件、选择事件的转发，Fragment的加载等.
 */
public class FunctionUIManager implements View.OnClickListener {

	/**
	 * Tabs currently shown, in order; the first is the default tab selected on start and on dialog
	 * cancel.
	 */
	List<MenuTab> menuTabs = new ArrayList<MenuTab>();

	MenuTab groupTab = null; // 组呼tab

	MenuTab singleTab = null; // 点呼tab

	MenuTab messageTab = null; // 短消息tab

	MenuTab discoverTab = null; // 发现tab

	MenuTab meTab = null; // 我tab

	private Activity activity;

	private EditText pwdInput;

	private Dialog verifyDialog = null;

	private Button cancelButton, confirmButton;

	/**
	 * Read once when the singleton is created, so CmaSipPhoneHelper must be able to supply
	 * preferences by the first getInstance call.
	 */
	private SharedPreferences prefs = CmaSipPhoneHelper.getInstance()
			.getSharedPreferences();

	private FunctionUIManager() {
	}

	private static class SingletonHolder {
		private static FunctionUIManager instance = new FunctionUIManager();
	}

	public static FunctionUIManager getInstance() {
		return SingletonHolder.instance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return this.activity;
	}

	public void initMenus() {
		// Clearing first lets initMenus run again for a new activity; every tab object and the
		// dialog are rebuilt too.
		menuTabs.clear();
		// 1.组呼
		groupTab = new MenuTab();
		groupTab.setView((RelativeLayout) activity
				.findViewById(R.id.menu_groupcall));
		groupTab.addFragment(new GroupCallFragment(groupTab));
		groupTab.addFragment(new GroupsFragment(groupTab));
		groupTab.addFragment(new GroupMemberListFragment(groupTab));
		groupTab.getView().setOnClickListener(this);
		// showMenu and hideMenu set the view visibility and add the tab to, or remove it from,
		// menuTabs. The enabled flags therefore fix the order: group, single, message, discover,
		// then me.
		if (prefs.getBoolean("menu_groupcall_enabled", true))
			showMenu("group");
		else
			hideMenu("group");
		// 2.点呼
		singleTab = new MenuTab();
		singleTab.setView((RelativeLayout) activity
				.findViewById(R.id.menu_singlecall));
		singleTab.addFragment(new SingleCallFragment(singleTab));
		singleTab.addFragment(new ContactsFragment(singleTab));
		singleTab.getView().setOnClickListener(this);
		if (prefs.getBoolean("menu_singlecall_enabled", true))
			showMenu("single");
		else
			hideMenu("single");
		// 3.短消息
		messageTab = new MenuTab();
		messageTab.setView((RelativeLayout) activity.findViewById(R.id.menu_sms));
		messageTab.addFragment(new MessageFragment());
		messageTab.getView().setOnClickListener(this);
		if (prefs.getBoolean("menu_sms_enabled", true))
			showMenu("message");
		else
			hideMenu("message");
		// 4.发现
		discoverTab = new MenuTab();
		discoverTab.setView((RelativeLayout) activity
				.findViewById(R.id.menu_discover));
		DiscoveryFragment mm = new DiscoveryFragment();
		discoverTab.addFragment(mm);
		discoverTab.getView().setOnClickListener(this);
		if (prefs.getBoolean("menu_discover_enabled", true))
			showMenu("discover");
		else
			hideMenu("discover");
		// 5.我
		meTab = new MenuTab();
		meTab.setView((RelativeLayout) activity.findViewById(R.id.menu_me));
		meTab.addFragment(new MeFragment());
		meTab.getView().setOnClickListener(this);
		// The me tab bypasses showMenu and is always added, so menuTabs is never empty here and
		// the size check below always passes.
		menuTabs.add(meTab);

		for(MenuTab mb : menuTabs) {
			mb.getView().setVisibility(View.VISIBLE);
		}
        // The dialog must exist before the click below, which may open it when the me tab is the
        // only one listed.
        initDialog();
        bindDialogListeners();

		DordetiaLog.d("FunctionUIManager", "onClick");
		// A "single" default clicks the single tab even if it is hidden. It is then absent from
		// menuTabs, so onClick matches no entry and only deselects every tab.
		if ("single".equals(prefs.getString("defaultDisplayUI", "group"))) {
			selectSingleTab();
		} else {
			if (menuTabs.size() > 0)
				onClick(menuTabs.get(0).getView());

		}

	}
	
	/**
	 * Only "group", "single", "message" and "discover" are recognised; other names, or a null
	 * activity, do nothing. The add is unchecked, so showing a listed tab lists it twice, and a
	 * tab shown after initMenus lands after the me tab.
	 */
	public void showMenu(String menu){

		if (getActivity() != null) {
			if ("group".equals(menu)) {
				groupTab.getView().setVisibility(View.VISIBLE);
				menuTabs.add(groupTab);
			} else if ("single".equals(menu)) {
				singleTab.getView().setVisibility(View.VISIBLE);
				menuTabs.add(singleTab);
			} else if ("message".equals(menu)) {
				messageTab.getView().setVisibility(View.VISIBLE);
				menuTabs.add(messageTab);
			} else if ("discover".equals(menu)) {
				discoverTab.getView().setVisibility(View.VISIBLE);
				menuTabs.add(discoverTab);
			}
		}	
	}

	public void hideMenu(String menu) {

		
		if (getActivity() != null) {
			if ("group".equals(menu)) {
				groupTab.getView().setVisibility(View.GONE);
				menuTabs.remove(groupTab);
			} else if ("single".equals(menu)) {
				singleTab.getView().setVisibility(View.GONE);
				menuTabs.remove(singleTab);
			} else if ("message".equals(menu)) {
				messageTab.getView().setVisibility(View.GONE);
				menuTabs.remove(messageTab);
			} else if ("discover".equals(menu)) {
				discoverTab.getView().setVisibility(View.GONE);
				menuTabs.remove(discoverTab);
			}
		}	
	}

	public void showPasswordDialog() {

		if (pwdInput != null)
			pwdInput.setText("");

		if (!verifyDialog.isShowing()) {
			verifyDialog.show();
		}
	}

	/**
	 * With outside touches ignored and the back key consumed below, the dialog closes only through
	 * its confirm or cancel button.
	 */
	private void initDialog() {

		verifyDialog = new Dialog(activity, R.style.dialog);
		verifyDialog.setContentView(R.layout.verify_pwd);
		verifyDialog.setCanceledOnTouchOutside(false);

		pwdInput = (EditText) verifyDialog.findViewById(R.id.input_pwd);

		confirmButton = (Button) verifyDialog
				.findViewById(R.id.verifypwd_confirm);
		cancelButton = (Button) verifyDialog.findViewById(R.id.verifypwd_cancle);
	}

	private void bindDialogListeners() {
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		verifyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& verifyDialog.isShowing())
					return true;
				return false;
			}
		});

	}

	/**
	 * Accepts input equal to either the "setting_password" or the "password" preference. On a
	 * match it does the selection the click handler deferred: it closes the dialog and selects the
	 * me tab, which shows the fragment at its current index.
	 */
	private void verifyPassword() {
		String password = pwdInput.getText().toString();

		if ("".equals(password)) {
			Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {

			if (!password.equals(prefs.getString("setting_password", ""))
					&& !password.equals(prefs.getString("password", ""))) {
				Toast.makeText(activity, "密码不正确", Toast.LENGTH_SHORT).show();
			} else {
				if (verifyDialog != null)
					verifyDialog.dismiss();
				if (meTab != null) {
					meTab.getView().setSelected(true);
					meTab.showFragment(activity, meTab.getIndex());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verifypwd_confirm:
			verifyPassword();
			break;
		case R.id.verifypwd_cancle:
			if (verifyDialog != null)
				verifyDialog.dismiss();
			// Falls back to the same default tab as initMenus, because the earlier click already
			// deselected the active tab.
			if ("single".equals(prefs
					.getString("defaultDisplayUI", "group"))) {
				selectSingleTab();
			} else {
				if (menuTabs.size() > 0) {
					onClick(menuTabs.get(0).getView());
				}
			}
			break;
		default:
			// The clicked tab, if not already selected, becomes selected and shows its fragment;
			// every other listed tab is deselected. Clicking the selected tab changes nothing, so
			// its fragment is not reloaded.
			for (MenuTab mbt : menuTabs) {
				if (v.getId() == mbt.getView().getId()) {
					if (!mbt.getView().isSelected()) {
						// 进入"我"页面前需先验证密码
						if (v.getId() == meTab.getView().getId()
								&& prefs.getBoolean(
										"isChangeSettingPasswordSetting", false)) {
							showPasswordDialog();
							// The me tab stays unselected while the dialog is open, and
							// verifyPassword selects it later. The loop goes on so the other tabs
							// are still deselected.
							continue;
						}
						mbt.getView().setSelected(true);
						mbt.showFragment(activity, mbt.getIndex());
					}
				} else {
					mbt.getView().setSelected(false);
				}
			}
		}
	}

	/**
	 * First selected tab in list order, or null, as while the password dialog is pending.
	 */
	public MenuTab getSelectedTab() {

		for (MenuTab mbt : menuTabs) {
			if (mbt.getView().isSelected()) {
				return mbt;
			}
		}
		return null;
	}

	public boolean isDiscoverSelected() {
		MenuTab sh = getSelectedTab();
		if (sh != null && R.id.menu_discover == sh.getView().getId()) {
			return true;
		} else {
			return false;
		}
	}

	public void selectGroupTab(){
		onClick(groupTab.getView());
	}
	
	public void selectSingleTab(){
		onClick(singleTab.getView());
	}
	
}
