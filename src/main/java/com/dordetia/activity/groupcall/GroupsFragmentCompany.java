/*
 * Backs the push-to-talk group list screen. createView inflates the layout, binds the SIP phone's
 * group list to an adapter, and wires taps, long presses and a context menu. Each entry is a
 * "name,num" string split with GroupCall helpers. A tap asks the SIP layer to change group. A long
 * press stores selectedGroup, which the context menu then deletes or modifies. Dynamic-group
 * callbacks registered by registerListeners edit the list and refresh the adapter on the UI
 * thread, but only while active is false; pause sets it false and stopListening sets it back to
 * true.
 */
package com.dordetia.activity.groupcall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.MenuTab;
import com.dordetia.activity.R;
import com.dordetia.activity.sms.AddContactsActivity;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.GroupOperation;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;

public class GroupsFragmentCompany implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, GlobalSipPhoneListener.DynamicGroupListener, GlobalSipPhoneListener.GroupCallListener {
	
	private Button						returnButton;				//返回按钮
	private ListView			 		groupList;					//组列表
	private ArrayList<String>			groups;						//组内容
	private GroupAdapter 				adapter;					
	private ImageView 					addGroupButton;				//添加组按钮
	private RelativeLayout				deleteLayout;
	/**
	 * Starts true. Every listener callback, and each refresh they post to the UI thread, checks
	 * !active before touching the list or adapter.
	 */
	private boolean						active = true;
	private SharedPreferences			preferences = null;
	private boolean 					pendingFlag = false;
	private Drawable 					checkedDrawable = null;	
	private Drawable 					normalDrawable = null;

	private GroupsFragment				fragment;

	private MenuTab 					pttController;

	public GroupsFragmentCompany(GroupsFragment fragment, MenuTab PttController) {
		super();
		this.pttController = PttController;
		this.fragment = fragment;
		preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
	}

	/**
	 * 
	 * Function: 组建立，查找组界面所需组件，实现逻辑
	 */
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View tView = inflater.inflate(R.layout.dordetia_ptt_groups, container, false);
		returnButton = (Button) tView.findViewById(R.id.return_to_ptt);
		returnButton.setOnClickListener(this);
		
		groupList = (ListView) tView.findViewById(R.id.groups);
		groupList.setOnItemClickListener(this);
		addGroupButton = (ImageView) tView.findViewById(R.id.add_new_group);
		deleteLayout = (RelativeLayout) tView.findViewById(R.id.delete_checked_group);
		deleteLayout.setOnClickListener(this);
		// The adapter is given this same list object, so in-place add, set and remove calls from
		// the callbacks show up after notifyDataSetChanged.
		groups = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getGroup();
		
		adapter = new GroupAdapter(groups);
		groupList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		//如过具有创建组权限
		if (preferences.getBoolean("dynamic_createGroup", false)) {
			addGroupButton.setVisibility(View.VISIBLE);
			addGroupButton.setOnClickListener(this);
		}
		
		groupList.setOnItemLongClickListener(this);
		// Because onItemLongClick returns false, a long press is not consumed: selectedGroup is
		// stored first, and then the menu from buildContextMenu opens.
		fragment.registerForContextMenu(groupList);
		checkedDrawable = fragment.getActivity().getResources().getDrawable(R.drawable.check_box_down);
		normalDrawable =  fragment.getActivity().getResources().getDrawable(R.drawable.check_box_normal);
		
		return tView;
	}

	public void registerListeners() {
		// Removing before adding keeps a repeated call from registering this object a second time.
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeDynamicGroupListener(GroupsFragmentCompany.this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addDynamicGroupListener(GroupsFragmentCompany.this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(GroupsFragmentCompany.this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(GroupsFragmentCompany.this);
	}

	public void pause() {
		active = false;
	}

	public void resume() {
		
	}

	/**
	 * Undoes registerListeners and resets active to true, so callbacks that arrive later are
	 * ignored.
	 */
	public void stopListening() {
		active = true;
		pttController.setIndex(0);
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeDynamicGroupListener(GroupsFragmentCompany.this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(GroupsFragmentCompany.this);
	}

	@Override
	public void onOutPreferGroup(String groupName, String groupNum) {
		DordetiaLog.d("GroupsFragmentCompany", "sipPhone onOutPreferGroup");
		
	}

	@Override
	public void onJoinGroupOK(String groupName, String groupNum) {
		DordetiaLog.d("GroupsFragmentCompany", "sipPhone onJoinGroupOK");
		/*
		 * 动态组返回切组成功时，如果动态组列表界面在前台，需要刷新列表
		 */
		if(!active){
			// Builds the key in the same "name,num" form as the entries, e.g. ("Sales","1001")
			// gives "Sales,1001". The position is set on the calling thread, while the redraw is
			// posted to the UI thread.
			String temp = groupName + "," + groupNum;
			for(int i = 0; i < groups.size(); i++){
				if(temp.equals(groups.get(i))){
					adapter.setSelectedPosition(i);
					fragment.getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!active){
								adapter.notifyDataSetChanged();
							}
						}
					});
					// Only the first matching entry is selected. The success toast and closePanel
					// run even when no entry matches.
					break;
				}
			}
			if(messageHandler != null){
				messageHandler.sendEmptyMessage(GroupOperation.CHANGE_GROUP);
			}
			closePanel();
		}
		
	}

	/**
	 * These group-call callbacks do nothing here; only onJoinGroupOK and the dynamic-group events
	 * change this screen.
	 */
	@Override
	public void onGroupIdle() {
		
	}

	@Override
	public void onGroupTalk() {
		
	}

	@Override
	public void onGroupListen(String talker) {
		
	}

	@Override
	public void onGroupTalkApplying() {
		
	}

	@Override
	public void onGroupFree() {
		
	}

	@Override
	public void onNewDynamicGroup(String groupName, String groupNum) {
		DordetiaLog.d("GroupsFragmentCompany", "sipPhone onNewDynamicGroup");
		if(!active){
			// The add runs inside the runnable, so the list change and the redraw both happen on
			// the UI thread. No duplicate check is made, so the same group reported twice appears
			// twice.
			final String entry = groupName + "," + groupNum;
			fragment.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					groups.add(entry);
					if(!active){
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
		
	}

	@Override
	public void onUpdateDynamicGroup(String groupName, String groupNum) {
		DordetiaLog.d("GroupsFragmentCompany", "sipPhone onUpdateDynamicGroup");
		if(!active){
			// Matches by group number only and renames the first match if its name differs, e.g.
			// "Old,1001" with update ("New","1001") becomes "New,1001". Unlike new and delete,
			// this change happens on the calling thread.
			for(int i = 0; i < groups.size(); i++){
				String temp = groups.get(i);
				String nameTmp = GroupCall.getGroupNum(temp);
				if(nameTmp.equals(groupNum)){
					String nameTmp2 = GroupCall.getGroupName(temp);
					if(!nameTmp2.equals(groupName)){
						groups.set(i, groupName + "," + groupNum);
					}
					break;
				}else{
					continue;
				}
				
			}
			// A redraw is posted even when no entry has the number and nothing changed.
			fragment.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(!active){
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public void onDeleteDynamicGroup(String groupName, String groupNum) {
		DordetiaLog.d("GroupsFragmentCompany", "sipPhone onDeleteDynamicGroup");
		if(!active){
			final String entry = groupName + "," + groupNum;
			fragment.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// remove(Object) drops only the first exactly equal string. If the stored name
					// differs from groupName, nothing is removed.
					groups.remove(entry);
					if(!active){
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.add_new_group){
			// Opens the contact picker in create-group mode. Any new group comes back through
			// onNewDynamicGroup.
			Intent intent = new Intent(fragment.getActivity(),AddContactsActivity.class);
			intent.putExtra("isCreateGroup", true);
			fragment.getActivity().startActivity(intent);  
		}else if (id == R.id.delete_checked_group){
		}else if(id == R.id.return_to_ptt){
			closePanel();
			
		}
		
	}
	
	/**
	 * Set by onItemLongClick and read by handleContextItem. An empty string means no row has been
	 * long-pressed yet.
	 */
	private String selectedGroup = "";
	
	/**
	 * Item ids 1 and 2 are the cases matched in handleContextItem.
	 */
	public void buildContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, R.string.delete_group);
		menu.add(0, 2, 0, R.string.modify_group);
	}

	public boolean handleContextItem(MenuItem item) {
		switch(item.getItemId()){
		case 1:
			// Delete needs a selection containing a comma, so GroupCall.getGroupNum can pull the
			// number out. The outcome arrives later as a DELETE_GROUP message on messageHandler.
			if(selectedGroup != null && !"".equals(selectedGroup)){
				if(selectedGroup.contains(",")){
					//删除组
					GroupOperation.deleteGroup(GroupCall.getGroupNum(selectedGroup), "1", messageHandler, true);
				}
			}
			break;
		case 2:
			// Modify passes the whole "name,num" entry as the modifyGroup extra. There is no comma
			// check here.
			if(selectedGroup != null&&!"".equals(selectedGroup)){
				//修改组
				Intent intent = new Intent(fragment.getActivity(),AddContactsActivity.class);
				intent.putExtra("isCreateGroup", true);
				intent.putExtra("modifyGroup", selectedGroup);
				fragment.getActivity().startActivity(intent);
			}
			break;
		default:
			break;
		}
		// Returning false lets normal context-menu processing continue after this handler.
		return false;
	}
	
	/**
	 * Handler() binds to the Looper of the thread that constructs this object. Every message shows
	 * a toast where one applies and then always refreshes the adapter.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GroupOperation.DELETE_GROUP:
				String res = msg.getData().getString("res");
				// The reply text is matched by substring in this order, and the first match wins.
				// "success" is checked before any failure text, and anything unmatched gets the
				// generic failure toast.
				if(res.contains("success"))
				{
					showToast("删除成功");
				}else if(res.contains("failed") && res.contains("does not exist"))
				{
					showToast("删除失败，该组已不存在");
				}else if(res.contains("parameter error"))
				{
					showToast("参数错误");
				}else if(res.contains("no permission"))
				{
					showToast("没有权限，请联系管理员授权");
				} else if(res.contains("no delete permission to delete others")){
					showToast("只能删除自己创建的组");
				}
				else 
				{
					showToast("删除失败，请联系管理员");
				}
				break;
			case GroupOperation.DELETE_GROUP_TOAST:
				String result = msg.getData().getString("res");
				showToast(result);
				break;
			case GroupOperation.DELETE_GROUP_NETWORK_TOAST:
				//网络异常
				showToast("网络异常，删除失败");
				break;
			case GroupOperation.CHANGE_GROUP:
				showToast("切组成功");
				break;
			case GroupOperation.CHANGE_GROUP_NETWORK_TOAST:
				showToast("网络异常，暂不能切组");
				break;

			default:
				break;
			}
			// Runs for every message, including unknown what values, so the list always redraws
			// after a group operation.
			adapter.notifyDataSetChanged();
		}
		
	};
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		selectedGroup = groups.get(position);
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position indexes groups directly. changeGroup is called before the online check, so
		// when offline the request is still made and a network toast is queued as well.
		String item = groups.get(position);
		CmaSipPhoneHelper.getInstance().getSipPhoneImpl().changeGroup(GroupCall.getGroupName(item), GroupCall.getGroupNum(item));
		if( !AppUtil.isOnline()){
			if(messageHandler != null){
				messageHandler.sendEmptyMessage(GroupOperation.CHANGE_GROUP_NETWORK_TOAST);
			}
		}
		
	}
	
	/**
	 * Holds a reference to the outer list rather than a copy, so it reflects changes only after
	 * notifyDataSetChanged.
	 */
	private class GroupAdapter extends BaseAdapter{
		private ArrayList<String> 	groups = null;
		/**
		 * -1 means no row is marked selected. onJoinGroupOK sets it to the joined group's index.
		 */
		private int					selectedPosition = -1;
		
		public GroupAdapter(ArrayList<String> groups) {
			super();
			this.groups = groups;
		}
		
		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled row views reuse the ViewHolder stored in their tag, so findViewById runs
			// once per inflated row.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.dordetia_ptt_groups_item, null);
				holder.nameText = (TextView)convertView.findViewById(R.id.content_001);
				holder.numberText = (TextView)convertView.findViewById(R.id.content_002);
				holder.deleteIcon = (ImageView)convertView.findViewById(R.id.check_delete_group);
	 			convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			String groupName = GroupCall.getGroupName(groups.get(position));
			String groupNum = GroupCall.getGroupNum(groups.get(position));
			holder.nameText.setText(groupName);
			// The group number is also stored as a tag on the name text and the delete icon.
			holder.nameText.setTag(groupNum);
			holder.numberText.setText(groupNum);
			holder.deleteIcon.setTag(groupNum);
			// The current group is compared against the full "name,num" entry. Both branches set a
			// colour, because a recycled row would otherwise keep the previous row's colour.
			if (JsoaGlobalVar.currentGroup.equals(groups.get(position))) {
				holder.nameText.setTextColor(Color.BLUE);
				holder.numberText.setTextColor(Color.BLUE);
			} else {
				holder.nameText.setTextColor(Color.BLACK);			
				holder.numberText.setTextColor(Color.BLACK);
			}
			// setSelected is reset in both branches for the same recycling reason.
			if(selectedPosition == position){
				holder.nameText.setSelected(true);
				holder.numberText.setSelected(true);
			}else{
				holder.nameText.setSelected(false);
				holder.numberText.setSelected(false);
			}
			return convertView;
		}
		
		private class ViewHolder{
			TextView nameText;
			TextView numberText;
			ImageView deleteIcon;
		}
	}
	
	private void showToast(String msg){
		// getActivity returns null once the fragment is detached, and in that case the toast is
		// skipped.
		if(fragment.getActivity() != null){
			Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	private void closePanel(){
		// Switches the controller back to index 0 and shows its first fragment, leaving this list
		// screen.
		pttController.setIndex(0);
		pttController.showFragment(fragment.getActivity(), 0);
		
	}

	@Override
	public void onHaveUpGroup(String groupName, boolean startThread) {
		
	}

	@Override
	public void haveExitGroup() {
		
	}
	
}
