/*
 * Turns group-call events from ActionManager into callbacks on the phone's listener, and keeps the
 * shared group strings in JsoaGlobalVar in step. Building an instance registers ten inner Actions,
 * one for each event kind. Each action first checks its argument, then may update
 * JsoaGlobalVar.currentGroup, outPreferGroup, dynamicGroups or pushDownFlag, and finally calls
 * sipPhone.mSipPhoneListener if it is non-null. A group is held as a "name,num" string, and
 * dynamicGroups is a ';'-joined list of such entries, split with GroupCall.getGroupName and
 * GroupCall.getGroupNum.
 */
package com.dordetia.sip.implement;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.activity.ptt.GroupGisDestination;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.DynamicGroupCommand;
import com.dordetia.jsoa.sip.event.GroupEvent;
import com.dordetia.jsoa.sip.event.GroupStateEvent;
import com.dordetia.jsoa.sip.event.GroupStatueEvent;
import com.dordetia.jsoa.sip.event.JoinGroupOkEvent;
import com.dordetia.jsoa.sip.event.OutPreferGroupEvent;
import com.dordetia.jsoa.sip.event.ResumeListeningEvent;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.Map;

public class GroupActionsProcess
{
    private static final String THIS_FILE = "GroupActionsProcess";
    private static final String ChangeNetWorkActionName = "GroupActionsProcessChangeNetWorkAction";
    private static final String NetWorkDisconnectActionName = "GroupActionsProcessCompanyNetWorkDisconnectAction";
    private static final String GroupExtenStateActionName = "GroupActionsProcessGroupExtenState";
    private static final String OutPreferGroupSetActionName = "GroupActionsProcessOutPreferGroupSetAction";
    private static final String GroupDestinationSetActionName = "GroupActionsProcessGroupDestinationSet";
    private static final String GroupDestinationRemoveActionName = "GroupActionsProcessGroupDestinationRemove";
    private static final String DynamicGroupActionName = "GroupActionsProcessDynamicGroupAction";
    private static final String JoinGroupOKActionName = "GroupActionsProcessJoinGroupOKAction";
    private static final String GroupStatueInfoActionName = "GroupActionsProcessGroupStatueInfoAction";
    private static final String ResumeListeningActionName = "GroupActionsProcessResumeListeningAction";
    private static final String GroupStateChangeActionName = "GroupActionsProcessGroupStateChangeAction";
    private static final String GroupOnRegisteredActionName = "GroupActionsProcessGroupOnRegisteredAction";
    private static final String StateChangedActionName = "GroupActionsProcessStateChangedAction";
    
    /**
     * Every action reads the listener through this phone each time it runs, so a listener set or
     * cleared after construction is still picked up.
     */
    private SipPhoneImpl sipPhone = null;
    
    public GroupActionsProcess(SipPhoneImpl phone)
    {
        // Assigned before any action is registered, so no action can run with a null sipPhone.
        sipPhone = phone;
        
        ActionManager.getInstance().addGroupStateChangeActionFirst(new GroupStateChangeAction(), GroupStateChangeActionName);
        ActionManager.getInstance().addGroupStatueInfoAction(new GroupStatueAction(), GroupStatueInfoActionName);
        ActionManager.getInstance().addResumeListeningActionFirst(new ResumeListeningAction(), ResumeListeningActionName);
        ActionManager.getInstance().addOutPreferGroupSetActionFirst(new OutPreferGroupSetAction(), OutPreferGroupSetActionName);
        ActionManager.getInstance().addJoinGroupOkAction(new JoinGroupOKAction(), JoinGroupOKActionName);
        ActionManager.getInstance().addGroupOnRegisterdAction(new GroupOnRegisterdAction(), GroupOnRegisteredActionName);
        ActionManager.getInstance().addDynamicGroupCmdAction(new DynamicGroupAction(), DynamicGroupActionName);
        ActionManager.getInstance().addGroupExtenStateAction(new GroupExtenStateAction(), GroupExtenStateActionName);
        ActionManager.getInstance().addGroupDestinationSetAction(new GroupDestinationSetAction(), GroupDestinationSetActionName);
        ActionManager.getInstance().addGroupDestinationRemoveAction(new GroupDestinationRemoveAction(), GroupDestinationRemoveActionName);
    }
    
    /**
     * Maps three group states to callbacks: IDLE to onGroupIdle, TALK_APPLYING to
     * onGroupTalkApplying, HAVE_RIGHT to onGroupFree; any other state, or an argument that is not
     * a GroupStateEvent, is ignored.
     */
    private class GroupStateChangeAction implements Action
    {
        public GroupStateChangeAction()
        {
        }
        
        public void run(Object arg)
        {
            if (arg instanceof GroupStateEvent)
            {
                GroupStateEvent stateEvent = (GroupStateEvent) arg;
                State state = stateEvent.getState();
                
                if (state == State.IDLE)
                {
                    DordetiaLog.d(THIS_FILE, "call onIdle");
                    if (sipPhone.mSipPhoneListener != null)
                    {
                        sipPhone.mSipPhoneListener.onGroupIdle();
                    }
                }
                else if (state == State.TALK_APPLYING)
                {
                    DordetiaLog.d(THIS_FILE, "call onTalkApplying");
                    if (sipPhone.mSipPhoneListener != null)
                    {
                        sipPhone.mSipPhoneListener.onGroupTalkApplying();
                    }
                }
                else if (state == State.HAVE_RIGHT)
                {
                    DordetiaLog.d(THIS_FILE, "call onFree");
                    if (sipPhone.mSipPhoneListener != null)
                    {
                        sipPhone.mSipPhoneListener.onGroupFree();
                    }
                }
            }
        }
    }
    
    /**
     * When the group is back to NO_RIGHT, the user listens to whoever is talking; when it is back
     * to HAVE_RIGHT, the group is reported free; any other state makes no callback.
     */
    private class ResumeListeningAction implements Action
    {
        public ResumeListeningAction()
        {
        }
        
        public void run(Object arg)
        {
            if (arg instanceof ResumeListeningEvent)
            {
                ResumeListeningEvent rlEvent = (ResumeListeningEvent) arg;
                State groupState = rlEvent.getGroupState();
                DordetiaLog.v(THIS_FILE, "ResumeListeningEvent groupState:" + groupState);
                if (groupState == State.NO_RIGHT)
                {
                    String talknum = CallManager.getTalkNum();
                    // The talker comes from CallManager rather than the event; when the talker
                    // number equals the local user name, no callback is made.
                    if (!talknum.equals(CallManager.getUserName()))
                    {
                        if (sipPhone.mSipPhoneListener != null)
                        {
                            sipPhone.mSipPhoneListener.onGroupListen(talknum);
                        }
                    }
                }
                else if (groupState == State.HAVE_RIGHT)
                {
                    
                    if (sipPhone.mSipPhoneListener != null)
                    {
                        sipPhone.mSipPhoneListener.onGroupFree();
                    }
                }
            }
        }
    }
    
    private class GroupStatueAction implements Action
    {
        public GroupStatueAction()
        {
        }
        
        public void run(Object arg)
        {
            if (arg instanceof GroupStatueEvent)
            {
                GroupStatueEvent gsEvent = (GroupStatueEvent) arg;
                DordetiaLog.d(THIS_FILE, "onGroupStatue Start to handle " + gsEvent + ";current thread id:" + Thread.currentThread().getId() + ",name: "
                    + Thread.currentThread().getName());
                DordetiaLog.v(THIS_FILE, "this:" + toString());
                // The constant is on the left, so a null statue matches neither branch and nothing
                // happens; any value other than "0" or "1" is ignored as well.
                if ("0".equals(gsEvent.getStatue()))
                { // 话权被释放
                    String num = gsEvent.getNum();
                    DordetiaLog.d(THIS_FILE, num + "\u91ca\u653e\u8bdd\u6743");
                    // Clearing pushDownFlag when the local user's release is reported lets
                    // GroupCall.groupCallApply send a new request; onGroupFree fires whoever
                    // released.
                    if (CallManager.getUserName().equals(num))
                    {
                        JsoaGlobalVar.pushDownFlag = false;
                    }
                    if (sipPhone.mSipPhoneListener != null)
                    {
                        sipPhone.mSipPhoneListener.onGroupFree();
                    }
                }
                else if ("1".equals(gsEvent.getStatue()))
                {
                    String num = gsEvent.getNum();
                    DordetiaLog.d(THIS_FILE, num + "\u83b7\u53d6\u8bdd\u6743");
                    // 他人获得话权时进入收听
                    if (!num.equals(CallManager.getUserName()))
                    {
                        if (sipPhone.mSipPhoneListener != null)
                        {
                            sipPhone.mSipPhoneListener.onGroupListen(num);
                        }
                    }
                    // 本机获得话权
                    else
                    {
                        if (sipPhone.mSipPhoneListener != null)
                        {
                            sipPhone.mSipPhoneListener.onGroupTalk();
                        }
                    }
                }
            }
        }
    }
    
    private class DynamicGroupAction implements Action
    {
        public DynamicGroupAction()
        {
            
        }
        
        public void run(Object arg)
        {
            if (arg instanceof DynamicGroupCommand)
            {
                DordetiaLog.v(THIS_FILE, "handle dynamicGroup action");
                DynamicGroupCommand dynamicGroupCmd = (DynamicGroupCommand) arg;
                if (dynamicGroupCmd.getCommand() == DynamicGroupCommand.Command.ADD)
                {
                    // Wrapping both sides in ';' makes this a whole-entry match: with
                    // "A,100;B,200", adding "B,20" looks for ";B,20;", finds none, and gives
                    // "A,100;B,200;B,20"; the listener is told even when the entry already exists.
                    if (!(";" + JsoaGlobalVar.dynamicGroups + ";").contains(";" + dynamicGroupCmd.getName() + "," + dynamicGroupCmd.getNum() + ";"))
                    {
                        JsoaGlobalVar.dynamicGroups = JsoaGlobalVar.dynamicGroups + ";" + dynamicGroupCmd.getName() + "," + dynamicGroupCmd.getNum();
                    }
                    
                    if (sipPhone.mSipPhoneListener != null)
                    {
                        sipPhone.mSipPhoneListener.onNewDynamicGroup(dynamicGroupCmd.getName(), dynamicGroupCmd.getNum());
                    }
                }
                else if (dynamicGroupCmd.getCommand() == DynamicGroupCommand.Command.UPDATE)
                {
                    // 用新的"名称,号码"替换已有的同号码条目
                    if (JsoaGlobalVar.dynamicGroups.contains(dynamicGroupCmd.getNum()))
                    {
                        // Uses the first ';'-separated entry whose number equals the number as the
                        // entry to replace.
                        String oldGroup = "";
                        String[] groups = JsoaGlobalVar.dynamicGroups.split(";");
                        for (String str : groups)
                        {
                            if (str.endsWith("," + dynamicGroupCmd.getNum()))
                            {
                                oldGroup = str;
                                break;
                            }
                        }
                        if (!"".equals(oldGroup))
                        {
                            // The index in the wrapped string equals the entry's index in the
                            // unwrapped list: with "A,100;B,200" and an update to "C,200", start
                            // is 6, giving "A,100;" + "C,200" + "" = "A,100;C,200".
                            int start = (";" + JsoaGlobalVar.dynamicGroups + ";").indexOf(";" + oldGroup + ";");
                            JsoaGlobalVar.dynamicGroups = JsoaGlobalVar.dynamicGroups.substring(0, start) + dynamicGroupCmd.getName() + "," + dynamicGroupCmd.getNum()
                                + JsoaGlobalVar.dynamicGroups.substring(start + oldGroup.length());
                        }
                    }
                    
                    // If the current group has the updated number, it is renamed too, and
                    // outPreferGroup follows it.
                    if (JsoaGlobalVar.currentGroup != null && JsoaGlobalVar.currentGroup.contains(","))
                    {
                        String currentNum = GroupCall.getGroupNum(JsoaGlobalVar.currentGroup);
                        if (currentNum.equals(dynamicGroupCmd.getNum()))
                        {
                            JsoaGlobalVar.currentGroup = dynamicGroupCmd.getName() + "," + dynamicGroupCmd.getNum();
                            JsoaGlobalVar.outPreferGroup = JsoaGlobalVar.currentGroup;
                        }
                    }
                    
                    if (sipPhone.mSipPhoneListener != null)
                    {
                        sipPhone.mSipPhoneListener.onUpdateDynamicGroup(dynamicGroupCmd.getName(), dynamicGroupCmd.getNum());
                    }
                }
                else if (dynamicGroupCmd.getCommand() == DynamicGroupCommand.Command.DELETE)
                {
                    // The last (or only) entry has no ';' after it: deleting "B,200" from
                    // "A,100;B,200" gives "A,100;", and the trailing ';' is then cut to leave
                    // "A,100".
                    if ((";" + JsoaGlobalVar.dynamicGroups).endsWith(";" + dynamicGroupCmd.getName() + "," + dynamicGroupCmd.getNum()))
                    {
                        JsoaGlobalVar.dynamicGroups = JsoaGlobalVar.dynamicGroups.replace(dynamicGroupCmd.getName() + "," + dynamicGroupCmd.getNum(), "");
                        if (JsoaGlobalVar.dynamicGroups.endsWith(";"))
                        {
                            JsoaGlobalVar.dynamicGroups = JsoaGlobalVar.dynamicGroups.substring(0, JsoaGlobalVar.dynamicGroups.lastIndexOf(";"));
                        }
                    }
                    else
                    {
                        // Any other entry is removed together with its following ';', e.g.
                        // deleting "A,100" leaves "B,200"; String.replace removes every occurrence
                        // of the text.
                        JsoaGlobalVar.dynamicGroups = JsoaGlobalVar.dynamicGroups.replace(dynamicGroupCmd.getName() + "," + dynamicGroupCmd.getNum() + ";", "");
                    }
                    
                    // If the deleted group was the current one, the group falls back to the
                    // command's previous group, and outPreferGroup follows it.
                    if (JsoaGlobalVar.currentGroup.equals(dynamicGroupCmd.getName() + "," + dynamicGroupCmd.getNum()))
                    {
                        JsoaGlobalVar.currentGroup = dynamicGroupCmd.getPreviousGroup();
                        JsoaGlobalVar.outPreferGroup = JsoaGlobalVar.currentGroup;
                    }
                    if (sipPhone.mSipPhoneListener != null)
                    {
                        sipPhone.mSipPhoneListener.onDeleteDynamicGroup(dynamicGroupCmd.getName(), dynamicGroupCmd.getNum());
                    }
                }
            }
        }
    }
    
    /**
     * On registration, a non-empty group sets both current and out-prefer group to the event's
     * default group rather than to the group itself; an empty group clears both. The
     * map-destination check runs in both cases.
     */
    private class GroupOnRegisterdAction implements Action
    {
        public GroupOnRegisterdAction()
        {
            
        }
        
        public void run(Object arg)
        {
            if (arg instanceof GroupEvent)
            {
                DordetiaLog.v(THIS_FILE, "handle GroupEvent");
                GroupEvent ge = (GroupEvent) arg;
                String group = ge.getGroup();
                if (!"".equals(group))
                {
                    JsoaGlobalVar.outPreferGroup = JsoaGlobalVar.currentGroup = ge.getDefaultGroup();
                }
                else
                {
                    JsoaGlobalVar.outPreferGroup = "";
                    JsoaGlobalVar.currentGroup = "";
                }
                
                // try to delete group map guide destination, if group matched
                GroupGisDestination.checkToDeleteDest(group);
            }
        }
    }
    
    /**
     * The joined callee becomes both current and out-prefer group; e.g. "Team,300" calls
     * onJoinGroupOK("Team", "300"), and an empty callee calls nothing.
     */
    private class JoinGroupOKAction implements Action
    {
        public JoinGroupOKAction()
        {
        }
        
        public void run(Object arg)
        {
            if (arg instanceof JoinGroupOkEvent)
            {
                JoinGroupOkEvent jgoEvent = (JoinGroupOkEvent) arg;
                DordetiaLog.v(THIS_FILE, "handle JoinGroupOkEvent");
                JsoaGlobalVar.currentGroup = jgoEvent.getCallee();
                JsoaGlobalVar.outPreferGroup = JsoaGlobalVar.currentGroup;
                
                if (!"".equals(JsoaGlobalVar.outPreferGroup))
                {
                    if (sipPhone.mSipPhoneListener != null)
                    {
                        String groupName = GroupCall.getGroupName(JsoaGlobalVar.currentGroup);
                        String groupNum = GroupCall.getGroupNum(JsoaGlobalVar.currentGroup);
                        sipPhone.mSipPhoneListener.onJoinGroupOK(groupName, groupNum);
                    }
                }
            }
        }
    }
    
    /**
     * Only outPreferGroup changes here and currentGroup stays as it is; a non-empty value is
     * reported split into name and number.
     */
    private class OutPreferGroupSetAction implements Action
    {
        public OutPreferGroupSetAction()
        {
        }
        
        public void run(Object arg)
        {
            if (arg instanceof OutPreferGroupEvent)
            {
                JsoaGlobalVar.outPreferGroup = ((OutPreferGroupEvent) arg).getOutpreferGroup();
                DordetiaLog.d(THIS_FILE, "OutPreferGroupSetAction");
                
                if (!"".equals(JsoaGlobalVar.outPreferGroup))
                {
                    if (sipPhone.mSipPhoneListener != null)
                    {
                        String groupName = GroupCall.getGroupName(JsoaGlobalVar.outPreferGroup);
                        String groupNum = GroupCall.getGroupNum(JsoaGlobalVar.outPreferGroup);
                        sipPhone.mSipPhoneListener.onOutPreferGroup(groupName, groupNum);
                    }
                }
            }
        }
    }
    
    /**
     * arg must be a Map<String, Map<String, String>> of group number to extension states. The cast is unchecked, so the entry
     * types are not verified here, and the cast happens only when a listener is set.
     */
    private class GroupExtenStateAction implements Action
    {
        public GroupExtenStateAction()
        {
        }
        
        public void run(Object arg)
        {
            DordetiaLog.d(THIS_FILE, "GroupExtenStateAction,obj:" + arg);
            if (sipPhone.mSipPhoneListener != null)
            {
                // The cast still checks at runtime that arg is a Map, so a non-Map throws
                // ClassCastException, while null reaches the listener as null.
                @SuppressWarnings("unchecked")
				Map<String, Map<String, String>> extenState = (Map<String, Map<String, String>>) arg;
                sipPhone.mSipPhoneListener.onGetGroupExtenState(extenState);
            }
        }
    }
    
    private class GroupDestinationSetAction implements Action
    {
        public GroupDestinationSetAction()
        {
        }
        
        /**
         * The argument is passed through untyped and unchecked, unlike the remove action below.
         */
        public void run(Object arg)
        {
            DordetiaLog.d(THIS_FILE, "GroupDestinationSetAction,obj:" + arg);
            if (sipPhone.mSipPhoneListener != null)
            {
                sipPhone.mSipPhoneListener.onGroupDestinationSet(arg);
            }
        }
    }
    
    private class GroupDestinationRemoveAction implements Action
    {
        public GroupDestinationRemoveAction()
        {
        }
        
        public void run(Object arg)
        {
            DordetiaLog.d(THIS_FILE, "GroupDestinationRemoveAction,obj:" + arg);
            // Non-String arguments, including null, are dropped without a callback.
            if (arg instanceof String && sipPhone.mSipPhoneListener != null)
            {
                String destination = (String) arg;
                sipPhone.mSipPhoneListener.onGroupDestinationRemove(destination);
            }
        }
    }
}
