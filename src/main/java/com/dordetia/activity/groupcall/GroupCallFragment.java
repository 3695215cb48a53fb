/*
 * Drives the push-to-talk group call screen: it shows the current group, the group call state and
 * a talk timer, and sends talk, release, exit and group change requests to the SIP phone
 * implementation. The current group is kept as groupName, groupNum and groupIndex, where
 * groupIndex points into groupList, a list of "name,num" strings. Listeners are registered in
 * onCreateView and removed in onDestroy. Call state and group callbacks post their view changes
 * through the handler or runOnUiThread, and onResume replays the state held by CallManager so the
 * screen matches a call that changed while hidden. Dynamic group changes are applied only while
 * paused is false, that is, from onResume until onDestroy.
 */
package com.dordetia.activity.groupcall;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetia.activity.MenuTab;
import com.dordetia.activity.R;
import com.dordetia.activity.groupcall.map.MapActivity;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;

/**
 * Suppresses the lint rule that fragments must have only a no-argument constructor, because this
 * one takes the navigator.
 */
@SuppressLint("ValidFragment")
public class GroupCallFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, Chronometer.OnChronometerTickListener, GlobalSipPhoneListener.DynamicGroupListener, GlobalSipPhoneListener.GroupCallListener, GlobalSipPhoneListener.LoginResultListener {

    /**
     * pttStateText shows the free label or who holds the talk right; dialText shows whether this
     * user is talking, listening or applying.
     */
    private TextView pttStateText, dialText;
    private  View memberButton,createGroupButton,exitButton,mapButton; // 底部菜单按钮

    private GroupSelectListener groupSelectListener = new GroupSelectListener(0);
    /**
     * -1 means no current group; onStart then rebuilds the current group through
     * refreshCurrentGroup instead of keeping groupName and groupNum.
     */
    private int groupIndex = 0;// 要加入或当前的组的序号
    private TextView currentGroupText;// 显示该用户群组名组的控件
    /**
     * Together with groupNum this forms the list key name+","+num; for example "A" and "100" are
     * looked up as "A,100".
     */
    private String groupName = "";
    private String groupNum = "";
    /**
     * Replaced from getGroup() in onStart, after a successful login and when it is null or empty
     * in updateSelectedGroup; dynamic group callbacks edit it in place.
     */
    private ArrayList<String> groupList;// 存储组的列表

    private Chronometer dialTimeChronometer;
    /**
     * Counts chronometer ticks and is what the timer text actually shows; both startTalkTimer and
     * stopTalkTimer reset it to 0.
     */
    private int talkSeconds = 0;
    // 声明Handler对象
    private Handler handler = new Handler();
    SharedPreferences preferences;
    /**
     * Set by onHaveUpGroup to the list entry whose name matches the group reported by the
     * callback.
     */
    private String pendingGroup;// 即将切换的分组名
    /**
     * Starts true and becomes false only in onResume; onStop does not set it back, so dynamic
     * group updates still apply while the fragment is stopped.
     */
    private boolean paused = true;//Fragment是否处于不可见状态

    private MenuTab navigator;
    private ImageView pttButton;// 点推按钮
    /**
     * Decoded in bindViews and recycled in onDestroy; kept in a field only so it can be released.
     */
    private Bitmap backgroundBitmap;
    private ConstraintLayout backgroundLayout;

    /**
     * The navigator is what onClick uses to switch to the create-group tab (index 1) and the
     * member tab (index 2).
     */
    public GroupCallFragment(MenuTab navigatorIn) {
        navigator = navigatorIn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.my_dordetia_ptt_main, container, false);
        bindViews(view);
        // Read later by onHaveUpGroup for the "changeGroupLateIn" flag.
        preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        // Runs after bindViews, so any callback that arrives already finds its views bound.
        registerListeners();
        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start, so edits made to the list elsewhere while the fragment was
        // stopped show up.
        groupList = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getGroup();
        // Keeps the stored group if its "name,num" key is still listed. Otherwise
        // refreshCurrentGroup falls back to JsoaGlobalVar.currentGroup or the "please select"
        // prompt.
        if(groupIndex!=-1&&groupList.contains(groupName+","+groupNum)){//当前组仍在组列表中
            currentGroupText.setText(StringUtil.delHead(groupName));
        }else{
            refreshCurrentGroup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // From now on the dynamic group callbacks are allowed to edit groupList.
        paused = false;
        State groupState=CallManager.getGroupState();
        String talkNum=CallManager.getTalkNum();
        String userName=CallManager.getUserName();
        DordetiaLog.d("PttFragment", "onResume(), groupState:"+groupState);
        // NO_RIGHT with a known talker means someone holds the talk right: if it is this user the
        // talking view is shown, otherwise the listening view. NO_RIGHT with a null talker, and
        // any state not listed here, leave the views as they are.
        if(State.NO_RIGHT==groupState&&talkNum!=null){
            if(talkNum.equals(userName)){
                onGroupTalk();
            }else{
                onGroupListen(talkNum);
            }
        }else if(State.HAVE_RIGHT==groupState){
            onGroupFree();
        }else if(State.IDLE==groupState){
            onGroupIdle();
        }else if(State.TALK_APPLYING==groupState){
            onGroupTalkApplying();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the fragment from the global listener so no further callbacks touch its views
        // after destruction.
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeDynamicGroupListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeLoginResultListener(this);
        paused = true;
        groupIndex = -1;

        // The isRecycled check keeps the bitmap from being recycled twice; nulling the field drops
        // the last reference held here.
        if (backgroundBitmap != null &&!backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
            System.gc();
        }
    }

    // 向全局Listner对象注册Group相关变量的监听
    private void registerListeners() {
        // 监听呼叫状态响应
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(this);
        // Each add is preceded by a remove so that a second onCreateView on the same fragment
        // still leaves just one registration per listener.
        CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(this);
        // 监听动态组的添加，删除，更新
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeDynamicGroupListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addDynamicGroupListener(this);
        //监听登录结果
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeLoginResultListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(this);
    }

    // 初始化定义控件。
    private void bindViews(View view) {

        backgroundLayout = (ConstraintLayout) view.findViewById(R.id.bg);
        // Decoded with the application context, which is why it has to be recycled by hand in
        // onDestroy.
        backgroundBitmap = AppUtil.decodeRawBitmap( getActivity().getApplicationContext(), R.drawable.group_call_bg);
        BitmapDrawable background =new BitmapDrawable(backgroundBitmap);
        backgroundLayout.setBackgroundDrawable(background);
        //点推按钮
        pttButton = (ImageView) view.findViewById(R.id.ptt_button);
        // The button has both listeners: onTouch returns false, so taps still reach onClick, and
        // there the ptt_button id falls into the default case and does nothing.
        pttButton.setOnTouchListener(this);
        pttButton.setOnClickListener(this);
        //退出按钮
        exitButton=view.findViewById(R.id.menu_exit_ptt_button_include);
        exitButton.setOnClickListener(this);
        // 创建自组群按钮
        createGroupButton=view.findViewById(R.id.menu_create_group_button_include);
        createGroupButton.setOnClickListener(this);
        //成员按钮
        memberButton=view.findViewById(R.id.menu_member_button_include);
        memberButton.setOnClickListener(this);
        //地图按钮
        mapButton=view.findViewById(R.id.menu_map_button_include);
        mapButton.setOnClickListener(this);

        pttStateText = (TextView) view.findViewById(R.id.ptt_state);
        dialText = (TextView) view.findViewById(R.id.tv_ptt_dial);//通信状态的TextView
        dialTimeChronometer = (Chronometer) view.findViewById(R.id.tv_ptt_dial_time);//通信计时器
        // Each tick calls onChronometerTick, which rewrites the displayed time from talkSeconds.
        dialTimeChronometer.setOnChronometerTickListener(this);
        currentGroupText = (TextView) view.findViewById(R.id.tv_current_group);
    }

    //将groupIndex置为默认值，并更新其它变量及界面显示
    private void refreshCurrentGroup(){
        try{
            // JsoaGlobalVar.currentGroup has to be in "name,num" form. indexOf gives -1 when the
            // entry is not in the list, the same value used when the list is null.
            if(JsoaGlobalVar.currentGroup!=null&&JsoaGlobalVar.currentGroup.contains(",")){
                groupIndex = groupList == null ? -1 : groupList.indexOf(JsoaGlobalVar.currentGroup);
                groupName = GroupCall.getGroupName(JsoaGlobalVar.currentGroup);
                groupNum = GroupCall.getGroupNum(JsoaGlobalVar.currentGroup);
                currentGroupText.setText(StringUtil.delHead(groupName));
            }else{
                groupIndex = -1;
                // getActivity() can be null when this runs while the fragment is detached, so the
                // text falls back to empty.
                currentGroupText.setText(getActivity() == null ? "" : getActivity().getResources().getString(R.string.please_select_group));
                groupNum = "";
                groupName = "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.menu_member_button_include:// 跳转设置成员页面
                navigator.setIndex(2);
                navigator.showFragment(getActivity(), 2);
                break;
            case R.id.menu_exit_ptt_button_include:// 退出当前会话，并进入空闲状态
                // Exit is sent only when a group call state other than IDLE is active.
                if(CallManager.getGroupState()!=State.IDLE)
                    CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallExit();
                break;
            case R.id.menu_create_group_button_include:// 创建自组群，自组群可设置为生效状态进行通信
                navigator.setIndex(1);
                navigator.showFragment(getActivity(), 1);
                break;
            case R.id.menu_map_button_include:// 显示用户定位界面
                intent=new Intent(getActivity(),MapActivity.class);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressing the button applies for the talk right. Both release and cancel give it back, so
        // a gesture taken over by the parent still frees the right, and the local timer is stopped
        // first. Returning false lets the click listener still receive the event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DordetiaLog.d("PttFragment","send broadcast down");
                CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallApply();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopTalkTimer();
                DordetiaLog.d("PttFragment","send broadcast up");
                CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallRelease();
                break;
        }
        return false;
    }
    /**
    * 组内空闲，进入提示
    */
    @Override
    public void onGroupFree() {
        // Shown for HAVE_RIGHT in onResume: the exit button stays available, the timer is cleared
        // and the state label shows the free text.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopTalkTimer();
                if(exitButton.getVisibility()!= View.VISIBLE) {
                    exitButton.setVisibility(View.VISIBLE);
                }
                dialText.setVisibility(View.INVISIBLE);
                pttStateText.setVisibility(View.VISIBLE);
                pttStateText.setText(getActivity() == null ? "" : getActivity().getString(R.string.ptt_leisure));
                DordetiaLog.i("PttFragment","空闲界面显示");
            }
        });
    }
    @Override
    public void onGroupIdle() {
        // With no call, the exit button, both labels and the timer (through stopTalkTimer) are all
        // hidden.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopTalkTimer();
                if(exitButton.getVisibility()== View.VISIBLE) {
                    exitButton.setVisibility(View.INVISIBLE);
                }
                pttStateText.setVisibility(View.INVISIBLE);
                dialText.setVisibility(View.INVISIBLE);
                DordetiaLog.i("PttFragment","无呼叫界面显示");
            }
        });
    }
    @Override
    public void onGroupListen(final String talkNum) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(exitButton.getVisibility()!= View.VISIBLE) {
                    exitButton.setVisibility(View.VISIBLE);
                }
                pttStateText.setVisibility(View.VISIBLE);
                dialText.setVisibility(View.VISIBLE);
                // Shows the talker's outline title when the org structure is loaded and contains
                // the number; otherwise it shows the raw number after the head_talk prefix.
                if(CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getOrgStruct() == null
                        || SipUtil.getOrgElementByNum(talkNum) == null) {
                    pttStateText.setText(getActivity() == null ? "" : (getActivity().getString(R.string.head_talk) + talkNum));
                }else{
                    pttStateText.setText(getActivity() == null ? "" : (getActivity().getString(R.string.head_talk) + SipUtil.getOrgElementByNum(talkNum).getOutlineTitle()));
                }
                // Restarts the count at 0, so the timer measures time since entering the listening
                // state.
                startTalkTimer();
                dialText.setText(getActivity() == null ? "" : getActivity().getString(R.string.msg_call_stat_listening_ims));
                DordetiaLog.i("PttFragment","呼入界面显示更新");
            }
        });
    }
    @Override
    public void onGroupTalk() {
        // While talking, the state label is hidden and only the talking text and the timer show.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(exitButton.getVisibility()!= View.VISIBLE) {
                    exitButton.setVisibility(View.VISIBLE);
                }
                pttStateText.setVisibility(View.INVISIBLE);
                dialText.setVisibility(View.VISIBLE);
                dialText.setText(getActivity() == null ? "" : getActivity().getString(R.string.ptt_talking));
                startTalkTimer();
                DordetiaLog.i("PttFragment","呼出界面显示更新");
            }
        });
    }

    @Override
    public void onGroupTalkApplying() {
        // Changes only the exit button and the status text; the timer and state label keep
        // whatever the previous state left.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(exitButton.getVisibility()!= View.VISIBLE) {
                    exitButton.setVisibility(View.VISIBLE);
                }
                dialText.setVisibility(View.VISIBLE);
                dialText.setText(getActivity() == null ? "" : getActivity().getString(R.string.msg_call_stat_talkapplying_ims));
                DordetiaLog.i("PttFragment","申请话权界面显示更新");
                DordetiaLog.d("PttFragment",System.currentTimeMillis()+"申请话权界面更新时间");
            }
        });

    }

    @Override
    public void onJoinGroupOK(String groupName, String groupNum) {
        DordetiaLog.d("PttFragment","sipPhone onJoinGroupOK");
        // Joining a group and leaving the preferred group both resolve to the same check against
        // the group list.
        updateSelectedGroup(groupName, groupNum);
    }

    @Override
    public void onOutPreferGroup(String groupName, String groupNum){
        DordetiaLog.d("PttFragment","sipPhone onOutPreferGroup");
        updateSelectedGroup(groupName, groupNum);
    }

    private void updateSelectedGroup(final String name, final String num){
        // Loads the list on demand when no list has been loaded yet or it is empty.
        if(groupList==null||groupList.size()==0){
            groupList = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getGroup();
        }

        // Membership is checked straight away, but the field and text updates are posted. A group
        // that is not listed clears the selection and sets groupIndex to -1. A group that is
        // listed updates name and number but leaves groupIndex as it was.
        if(groupList.contains(name+ ","+num)){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentGroupText.setText(StringUtil.delHead(name));
                    groupNum = num;
                    groupName = name;
                }
            });
        }else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    groupIndex = -1;
                    currentGroupText.setText(getActivity() == null ? "" : getActivity().getResources().getString(R.string.please_select_group));
                    groupNum = "";
                    groupName = "";
                }
            });
        }
    }

    /**
     * The chronometer's base is not reset; the text it shows is overwritten from talkSeconds on
     * every tick.
     */
    private void startTalkTimer() {
        dialTimeChronometer.setVisibility(View.VISIBLE);
        // 防止在不同会话状态间切换时通信时间的计时不清零
        talkSeconds = 0;
        dialTimeChronometer.start();
    }

    private void stopTalkTimer() {
        dialTimeChronometer.setVisibility(View.INVISIBLE);
        talkSeconds = 0;
        dialTimeChronometer.stop();
        // Shows the formatted zero right away instead of waiting for a tick that will not come.
        dialTimeChronometer.setText(StringUtil.FormatMiss(talkSeconds));
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // A Chronometer ticks once per second, so after 65 ticks FormatMiss receives 65.
        dialTimeChronometer.setVisibility(View.VISIBLE);
        talkSeconds += 1;
        dialTimeChronometer.setText(StringUtil.FormatMiss(talkSeconds));
    }

    /**
     * 动态组的处理
     */
    @Override
    public void onDeleteDynamicGroup(final String groupName, final String groupNum){
        DordetiaLog.d("PttFragment","sipPhone onDeleteDynamicGroup");
        // The list is changed on the calling thread. The UI step checks paused again because the
        // fragment may have been destroyed before the runnable runs.
        if(!paused){
            groupList.remove(groupName+","+groupNum);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!paused) {
                        // The group is compared by its displayed name; only when the deleted group
                        // is the one shown is the current group rebuilt.
                        if(StringUtil.delHead(groupName).equals(currentGroupText.getText().toString())
                                && groupList.size()>=0){//当删除的组为当前组时，刷新显示
                            refreshCurrentGroup();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onNewDynamicGroup(final String groupName, final String groupNum){
        DordetiaLog.d("PttFragment","sipPhone onNewDynamicGroup");
        if(!paused) {
            // The new entry goes to the end of the list.
            groupList.add(groupName+","+groupNum);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!paused) {
                        // A size of 1 means the new group is the only one, so the current group is
                        // rebuilt, which selects it if it matches JsoaGlobalVar.currentGroup.
                        if(groupList.size()==1){//当仅有一个组即新增的组时，刷新显示
                            refreshCurrentGroup();
                        }

                    }
                }
            });
        }
    }

    //只更改组名显示
    private void showGroupName(final String groupName){
        // Only the label changes; groupName and groupNum keep their old values.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentGroupText.setText(StringUtil.delHead(groupName));
            }
        });
    }


    @Override
    public void onUpdateDynamicGroup(final String groupName, final String groupNum){
        DordetiaLog.d("PttFragment","sipPhone onUpdateDynamicGroup");
        if(!paused) {
            // Matches on the number and stops at the first match. For example, with
            // ["A,100","B,200"], an update ("C","200") rewrites index 1 to "C,200". If groupIndex
            // is 1, the label changes and the group is re-selected under its new name.
            for(int i=0;i<groupList.size();i++){
                String group = groupList.get(i);
                if (GroupCall.getGroupNum(group).equals(groupNum)) {
                    if (!GroupCall.getGroupName(group).equals(groupName)) {
                        groupList.set(i, groupName+","+groupNum);
                        if(groupIndex==i){//若当前为此组，则更改显示
                            showGroupName(groupName);
                            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().changeGroup(groupName, groupNum);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Works a single-choice dialog: a non-negative which records the tapped row, and only the
     * positive button (which = -1) commits that row as the current group and asks the phone to
     * change to it.
     */
    private class GroupSelectListener implements DialogInterface.OnClickListener {
        private int selectedIndex = 0;

        public GroupSelectListener(int i) {
            selectedIndex = i;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which >= 0)
                selectedIndex = which;
            else if (which == DialogInterface.BUTTON_POSITIVE) {  //which=-1
                groupIndex = selectedIndex;
                String group = groupList.get(selectedIndex);
                groupName = GroupCall.getGroupName(group);
                groupNum = GroupCall.getGroupNum(group);
                currentGroupText.setText(groupName);
                CmaSipPhoneHelper.getInstance().getSipPhoneImpl().changeGroup(groupName, groupNum);
                stopTalkTimer();
            }
        }
    }

    /**
     * 回调分组切换，根据isChanged值判断能否切换（true 切换成功，false切换失败）
     */
    @Override
    public void onHaveUpGroup(String groupName, boolean isChanged) {
        DordetiaLog.e("PttFragment","回调"+groupName+isChanged);
        // If several entries share the name, the last one wins.
        for (String group : groupList){
            if (GroupCall.getGroupName(group).equals(groupName)){
                pendingGroup = group;
            }
        }
        // The flag marks a pending group change, and while it is set a failed change moves on to
        // the next group in the list.
        if(preferences.getBoolean("changeGroupLateIn", false)){
          // On success the flag is cleared at once with commit(), and the fields and label are
          // then set from pendingGroup on the handler.
          if(isChanged){
              preferences.edit().putBoolean("changeGroupLateIn", false).commit();
              handler.post(new Runnable() {
                  @Override
                  public void run() {
                      groupIndex = groupList.indexOf(pendingGroup);
                      GroupCallFragment.this.groupName = GroupCall.getGroupName(pendingGroup);
                      groupNum = GroupCall.getGroupNum(pendingGroup);
                      currentGroupText.setText(GroupCallFragment.this.groupName);
                  }
              });
          }
          else if(GroupCall.getGroupName(groupList.get(groupList.size() - 1)).equals(groupName)){//切换到默认组
              preferences.edit().putBoolean("changeGroupLateIn", false).commit();
              DordetiaLog.e("PttFragment","切回默认组");
              getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      refreshCurrentGroup();
                  }
              });
          }
          else {
              // Otherwise the next entry after pendingGroup is tried, and the flag stays set so
              // the next callback carries on. With ["A,1","B,2","C,3"], a failure on A tries B, a
              // failure on B tries C, and a failure on C ends the walk. this.groupName is needed
              // because the parameter hides the field.
              String group = groupList.get(groupList.indexOf(pendingGroup) + 1);
              this.groupName = GroupCall.getGroupName(group);
              groupNum = GroupCall.getGroupNum(group);
              CmaSipPhoneHelper.getInstance().getSipPhoneImpl().changeGroup(this.groupName, groupNum);
          }
        }
    }

    @Override
    public void haveExitGroup() {
    }

    @Override
    public void onLoginResult(final int result) {
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a result of 1 reloads the group list and current group; other results
                    // change nothing.
                    if(result==1){
                        groupList = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getGroup();
                        refreshCurrentGroup();
                    }
                }
            });
        }
    }
}
