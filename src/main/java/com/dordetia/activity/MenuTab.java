/*
 * Pairs one menu view with an ordered list of fragments. showFragment replaces the activity's
 * fragment container with the fragment at the given position and commits at once.
 */
package com.dordetia.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 和相应的Fragment对应
 *
 */
public class MenuTab {
	private RelativeLayout view = null;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private Fragment fragment = null;
	/**
	 * Defaults to 0, so a tab's first fragment is shown. An index past the fragments added makes
	 * showFragment throw IndexOutOfBoundsException.
	 */
	private int index = 0; // 当前菜单选择的是第几个Fragment，从0开始

	public RelativeLayout getView() {
		return view;
	}

	public void setView(RelativeLayout view) {
		this.view = view;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void showFragment(Activity activity, int index) {
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		DordetiaLog.v("FunctionCenterWork","show fragment"+fragments.get(index));
		ft.replace(R.id.fragmentContainer, fragments.get(index));
		ft.commit();
	}

	public void addFragment(Fragment f) {
		this.fragments.add(f);
	}

}
