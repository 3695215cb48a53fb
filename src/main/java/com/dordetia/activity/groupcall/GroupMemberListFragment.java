/*
 * Shows the members of the current talk group and their live states. While started, it registers
 * as a group-extension-state listener and subscribes again to the current group's state. Each
 * incoming state map is rebuilt on the UI thread into values and child, and MemberListAdapter
 * renders only the first list in child. Each member is flattened into one c_text1 string of
 * description, number, state and SIP type joined by commas, which both the adapter and onItemClick
 * split back apart. The stopped flag, written in onStart and onStop and read by listener
 * callbacks, keeps updates off the views after the fragment stops.
 */
package com.dordetia.activity.groupcall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetia.activity.MenuTab;
import com.dordetia.activity.R;
import com.dordetia.activity.singlecall.PersonDetailActivity;
import com.dordetia.jsoa.activity.utils.ArraySort;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 多方通话成员列表
 *
 */

@SuppressLint({"NewApi", "ValidFragment"})
public class GroupMemberListFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, GlobalSipPhoneListener.GroupExtenStateListener {
    MemberListAdapter adapter;
    ListView listView;
    //多方对讲返回按钮
    private ImageView backButton;
    //定义群名称
    private TextView groupTitle;
    private String groupName;
    private String logTag = "GroupMemberListViewCompany";
    // volatile so that a write in onStart or onStop is seen by listener callbacks on whatever
    // thread delivers them. It starts true, so no state is applied before onStart.
    private volatile boolean stopped = true;
    // Scratch fields that refreshMembers overwrites on each loop iteration; they hold no lasting
    // state between refreshes.
    private String memberKey, memberName, memberState, status;
    private String currentGroup;
    private Drawable publicOfflineIcon;
    private Drawable publicOnlineIcon;
    private Drawable privateOfflineIcon;
    private Drawable doubleOfflineIcon;
    private Drawable doubleOnlineIcon;
    // Holds one map per status attribute, keyed g_text, whose value is the group and its status
    // joined by a comma. It is rebuilt on every refresh.
    List<Map<String, String>> values = new ArrayList<Map<String, String>>();
    // 子列表对象
    List<List<Map<String, String>>> child = new ArrayList<List<Map<String, String>>>();
    // The tab host that the back button and onStop use to return to tab 0.
    private MenuTab host;

    public GroupMemberListFragment(MenuTab host) {
        this.host = host;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.groupmemberlist_main, container, false);

        initViews(root);

        return root;
    }

    private void initViews(View root) {
        backButton = (ImageView) root.findViewById(R.id.return_to_ptt);
        backButton.setOnClickListener(this);

        groupTitle = (TextView) root.findViewById(R.id.tv_current_group);
        listView = (ListView) root.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new MemberListAdapter();
        listView.setAdapter(adapter);

        // Icons are resolved once per created view; getActivity is non-null here because
        // onCreateView runs while the fragment is attached.
        publicOfflineIcon = getActivity().getResources().getDrawable(R.drawable.public_web_off_line);
        publicOnlineIcon = getActivity().getResources().getDrawable(R.drawable.public_web_on_line);
        privateOfflineIcon = getActivity().getResources().getDrawable(R.drawable.private_web_off_line);
        doubleOfflineIcon = getActivity().getResources().getDrawable(R.drawable.double_web_off_line);
        doubleOnlineIcon = getActivity().getResources().getDrawable(R.drawable.double_web_on_line);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added before stopped is cleared, so any callback arriving in between
        // returns early.
        CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupExtenStateListener(this);

        stopped = false;
        //获得当前群
        currentGroup = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getCurrentGroup();
        // With an empty group id, groupName keeps whatever value it already had, which may still
        // be null when it is passed to StringUtil.delHead.
        if (!("").equals(currentGroup)) {
            //获得当前群的名称
            groupName = GroupCall.getGroupName(currentGroup);
        }
        groupTitle.setText(StringUtil.delHead(groupName));
        adapter.notifyDataSetChanged();
        // The group state is unsubscribed and then subscribed again on every start, mirroring the
        // unsubscribe done in onStop.
        if (!"".equals(currentGroup)) {
            //取消订阅不需要的群状态
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().unSubscribeGroupState(GroupCall.getGroupNum(currentGroup));
            //重新订阅需要的群状态
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().subscribeGroupState(GroupCall.getGroupNum(currentGroup));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // stopped is set before the listener is removed, so a callback already running, or a
        // Runnable already posted to the UI thread, sees it and does nothing.
        stopped = true;
        // Leaving this page resets the host's tab index to 0.
        host.setIndex(0);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupExtenStateListener(this);
        if (currentGroup != null && !"".equals(currentGroup)) {
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().unSubscribeGroupState(GroupCall.getGroupNum(currentGroup));
        }
    }

    // stopped is checked twice: here to avoid posting at all, and again inside the Runnable,
    // because onStop may run between the post and its execution.
    @Override
    public void onGetGroupExtenState(final Map<String, Map<String, String>> extenStates) {
        DordetiaLog.v("GroupMemberListFragment", "new strategy for extenState listenr");
        //如果当前页面stop了
        if (stopped) {
            DordetiaLog.v("GroupMemberListFragment", "do nothing when stopped");
            //后面的其它动作都不再做了
            return;
        } else {
            //否则，更新群成员状态，包括通话动作
            Activity activity = getActivity();
            // A detached fragment has no activity to post to, so the update is dropped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (stopped) {
                        //后面的其它动作都不再做了
                        DordetiaLog.v("GroupMemberListFragment", "do nothing when stopped in run triggered by extenstate run");
                    } else if (extenStates != null) {
                        refreshMembers(extenStates);
                    }
                }
            });
        }
    }

    @Override
    public void onGroupDestinationSet(Object array) {

    }

    @Override
    public void onGroupDestinationRemove(String someInfo) {

    }

    /**
     * 更新群成员的在线状态
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void refreshMembers(Map<String, Map<String, String>> extenStates) {
        //先将原来的群数据和成员数据清除
        if (values != null)
            values.removeAll(values);
        // Both lists are emptied in place. A refresh with no matching keys therefore leaves child
        // empty, and the adapter then shows no rows.
        if (child != null)
            child.removeAll(child);
        //获得全群状态的成员对象
        Set<String> ks = extenStates.keySet();
        // Keys are sorted in ascending order through ArraySort, and only keys ending with
        // groupName are used. For each one, the status attribute becomes an entry in values and
        // every other attribute becomes a member entry in a new list appended to child. One
        // matching key thus yields exactly one list at child index 0.
        Object key[] = ArraySort.sortSet(ks, "asc");
        //遍历出每个成员
        for (Object pair : key) {
            //获得当前群状态的键
            memberKey = pair.toString();
            //只处理以当前群名称结尾的键
            if (memberKey != null && groupName != null && memberKey.endsWith(groupName)) {
                //根据键获得对应的扩展信息，为一个map
                Map<String, String> values2 = extenStates.get(pair);
                //一个成员有不同的属性
                Object powKey[] = ArraySort.sortSet(values2.keySet(), "asc");

                //成员一个map ,map后面接的list为列表形式的数据，list中的每个元素为另外一个map
                //value是成员当前所有状态的表示
                List<Map<String, String>> value = new ArrayList<Map<String, String>>();
                //对成员的每个属性进行遍历
                for (Object powPair : powKey) {
                    //如果当前属性为群状态
                    if ("status".equals(powPair.toString())) {
                        //获取群的状态
                        status = values2.get(powPair);
                        // The group's status is stored under g_text as currentGroup,status.
                        Map<String, String> v = new HashMap<String, String>();
                        //values是一个list, list中的每个单元为一个map
                        values.add(v);
                        v.put("g_text", currentGroup + "," + status);
                    } else {
                        //当前属性为成员节点
                        //获得当前成员的属性
                        memberName = powPair.toString();
                        // Every attribute other than status names a member, and its value is that
                        // member's state text.
                        memberState = values2.get(powPair);
                        //如果memberName含有sip号和描述
                        if (memberName.contains(">")) {
                            // A key of the form number<desc> is split at '<', and the last
                            // character of the second part, expected to be '>', is dropped. For
                            // example, 1001<desc> gives the number 1001 and the description desc.
                            String[] memName = memberName.split("<");
                            memberName = memName[0];
                            String memberDescription = memName[1].substring(0, memName[1].length() - 1);
                            // An empty description falls back to the number, and a description
                            // equal to the number is then replaced by the name SipUtil matches for
                            // it.
                            if (("").equals(memberDescription) || memberDescription == null) {
                                memberDescription = memberName;
                            }
                            if (memberDescription.equals(memberName)) {
                                memberDescription = SipUtil.matchSipName(memberName);
                            }
                            // The SIP type comes from the org element found for the number. It is
                            // "0" when the number is empty or no element is found.
                            String sipAttribute = "";
                            if (!memberName.equals("") && SipUtil.getOrgElementByNum(memberName) != null) {
                                sipAttribute = sipAttribute + SipUtil.getOrgElementByNum(memberName).getSipType();
                            } else {
                                sipAttribute = "0";
                            }
                            DordetiaLog.v(logTag, "num=" + memberName + ";name=" + memberDescription);
                            // ASCII commas in the description become full-width commas, so the
                            // comma-joined fields split back into exactly four parts, for example
                            // desc,1001,state,type.
                            Map<String, String> temp = new HashMap<String, String>();
                            //接着列表指向新的map,又将新的map放到列表对象中
                            value.add(temp);
                            //见名知意，这里是成员心的属性值
                            temp.put("c_text1", String.valueOf(memberDescription).replace(",", "，") + "," + memberName + "," + memberState + "," + sipAttribute);
                        } else {
                            // A key without '>' is treated as a bare number. It gets the same four
                            // fields, with 0 as the type when no org element matches.
                            Map<String, String> temp = new HashMap<String, String>();
                            //接着列表指向新的map,又将新的map放到列表对象中
                            value.add(temp);
                            // A bare number gets the same four fields: name from SipUtil, number, state, SIP type.
                            temp.put("c_text1", SipUtil.matchSipName(memberName) + "," + memberName + "," + memberState + ","
                                    + (SipUtil.getOrgElementByNum(memberName) != null ? SipUtil.getOrgElementByNum(memberName).getSipType() : 0));
                        }
                    }

                }
                //用成员的所有列表属性值代表成员本身
                child.add(value);
            }
        }
        // A single notify after the full rebuild redraws every row at once.
        adapter.notifyDataSetChanged();
    }

    //点击成员列表某项后打开该成员的个人信息
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map to child.get(0) by position, which is the same list getCount uses, so a visible
        // row always has an entry there.
        if (child.size() > 0) {
            //获得当前成员的属性
            String content = child.get(0).get(position).get("c_text1").toString();
            // Fields are comma-joined; a comma in a member's description was stored full-width.
            String[] contentArr = content.split(",");
            // Only the description and number are passed on to the detail screen; the state is
            // logged, and the SIP type is not used.
            String title = contentArr[0];
            String number = contentArr[1];
            String state = contentArr[2];
            DordetiaLog.d(logTag, "onItemClick, title:" + "," + "number:" + number + "," + "state:" + state);
            if (getActivity() != null) {
                Intent intentPerson = new Intent();
                intentPerson.setClass(getActivity(), PersonDetailActivity.class);
                Bundle bundle = new Bundle();
                //通过相关成员属性构建新的OrgElement对象
                OrgElement element = new OrgElement("", title + "", false, false,
                        "", 0, false, "", number, "", 0, 0, "", "");
                //将该OrgElement通过bundle传递给PersonDetailActivity
                bundle.putSerializable("orgElement", element);
                intentPerson.putExtras(bundle);
                //启动成员详细资料界面
                getActivity().startActivity(intentPerson);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button returns the host to tab 0 and shows that tab's fragment.
            case R.id.return_to_ptt:
                host.setIndex(0);
                host.showFragment(getActivity(), 0);
                break;

            default:
                break;
        }
    }

    /**
     * 群成员列表适配器
     */
    private class MemberListAdapter extends BaseAdapter {
        /**
         * Only the first list in child is shown. With no matching group key there are zero rows.
         */
        @Override
        public int getCount() {
            //如果群状态的列表还有元素，在这里，child.size()>0表示当前群下面有多个成员信息，所以子列表可能多个元素
            //但是只取列表的第一个元素
            return child.size() > 0 ? child.get(0).size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return child.get(0).get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to onItemClick carries no information;
            // position is used instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled without a holder, so the views are looked up on each call. Text
            // colours are set in every state branch below, so a recycled row never keeps another
            // member's colours.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.member_childitem, null);
            }
            TextView content_001 = (TextView) convertView.findViewById(R.id.content_001);
            TextView content_002 = (TextView) convertView.findViewById(R.id.content_002);
            TextView content_003 = (TextView) convertView.findViewById(R.id.content_003);
            LinearLayout variableArea = (LinearLayout) convertView.findViewById(R.id.variable_area);

            // The parts are description, number, state and SIP type, in that order. This local
            // values hides the fragment's values field of the same name.
            String c = child.get(0).get(position).get("c_text1").toString();
            String[] values = c.split(",");
            //当前成员的最新状态
            String nowState = values[2];
            ImageView line_status = (ImageView) convertView.findViewById(R.id.line_status);

            //非公众用户
            if (!(values[3].equals(""))) {
                //专网用户
                if (values[3].equals("11")) {
                    line_status.setImageDrawable(privateOfflineIcon);
                    //行业用户：离线>在线>正在发言
                } else if (values[3].equals("12")) {
                    line_status.setImageDrawable(doubleOfflineIcon);
                }
                line_status.setVisibility(View.VISIBLE);

                //公众用户
            } else {
                line_status.setVisibility(View.GONE);
            }

            //如果成员当前在通话中
            if (nowState.contains("话权中")) {
                //将成员名字和号码内容设置为蓝色
                content_001.setTextColor(Color.BLUE);
                content_002.setTextColor(Color.BLUE);
                content_003.setTextColor(Color.BLUE);
                if (values[3].equals("11")) {
                    line_status.setImageDrawable(privateOfflineIcon);
                    //行业用户：离线>在线>正在发言
                } else if (values[3].equals("12")) {
                    line_status.setImageDrawable(doubleOnlineIcon);
                } else {
                    line_status.setImageDrawable(publicOnlineIcon);
                }
            } else if (nowState.contains("不在线") || nowState.contains("不可呼")) {
                //如果当前用户不在线，那么字体的颜色为灰色
                content_001.setTextColor(Color.GRAY);
                content_002.setTextColor(Color.GRAY);
                content_003.setTextColor(Color.GRAY);
                line_status.setImageDrawable(publicOfflineIcon);
            } else {
                //非公众用户
                if (values[3].equals("11")) {
                    line_status.setImageDrawable(privateOfflineIcon);
                    //行业用户：离线>在线>正在发言
                } else if (values[3].equals("12")) {
                    line_status.setImageDrawable(doubleOnlineIcon);
                    //公众用户
                } else {
                    line_status.setImageDrawable(publicOnlineIcon);
                }
                //如果当前用户在线，那么字体的颜色为黑色
                content_001.setTextColor(Color.BLACK);
                content_002.setTextColor(Color.BLACK);
                content_003.setTextColor(Color.BLACK);
            }
            // The three columns show the description, the number and the state.
            content_001.setText(values[0]);
            content_002.setText(values[1]);
            content_003.setText(values[2]);
            return convertView;
        }

    }
}
