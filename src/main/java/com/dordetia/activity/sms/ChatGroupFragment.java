/*
 * Shows the group list taken from the SIP phone implementation and acts on the tapped entry, which
 * GroupCall splits into a group name and a group number. When the hosting activity was started
 * with both "id" and "type" extras, the group number goes back as an OK result carrying those two
 * extras. Otherwise a chat screen opens for that group. Either way the hosting activity finishes.
 */
package com.dordetia.activity.sms;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordetia.activity.R;
import com.dordetia.domian.SipMessageConstant;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 多个群里面选择一个群后面进去思供对话
 */
@SuppressWarnings("unused")
public class ChatGroupFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView groupList;
	private ChatGroupAdapter adapter;
	private List<String> groups = new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.select_chat_group, container, false);
		
		this.initView(view);
		
		return view;
	}
	
	private void initView(View view){
		this.groupList = (ListView) view.findViewById(R.id.lv_select_chat_group);
		groupList.setOnItemClickListener(this);
		
		// The adapter and onItemClick share this list, so a row position indexes straight into it.
		this.groups = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getGroup();
		this.adapter = new ChatGroupAdapter(getActivity(), this.groups);
		groupList.setAdapter(this.adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		String name = groups.get(position);
		String groupName = GroupCall.getGroupName(name);
		String groupNum = GroupCall.getGroupNum(name);

		Intent intentObj = getActivity().getIntent();
		// Both extras must be present; with only one of them, the tap falls through to opening the
		// chat.
		if (null != intentObj && intentObj.hasExtra("id") && intentObj.hasExtra("type")) {
			
			Intent intent = new Intent();
			intent.putExtra("contacts", groupNum);
			intent.putExtra("id", intentObj.getStringExtra("id"));
			intent.putExtra("type", intentObj.getStringExtra("type"));
			getActivity().setResult(getActivity().RESULT_OK, intent);
			getActivity().finish();
		}else {
			Intent intent = new Intent(getActivity(), ExpertChartActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(SipMessageConstant.FIELD_FROM, groupNum);
			// The chat screen gets the number as the sender and the name as its full form.
			bundle.putString(SipMessageConstant.FIELD_FROM_FULL, groupName);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
	}
}
