package com.dordetia.jsoa.framework;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Event hub of the SIP layer: one ordered chain of named actions per event. Firing a chain runs its
 * actions in order, synchronously, on the caller's thread. Names are per chain: adding a name the
 * chain already holds replaces that entry in place; remove takes the entry with that name out.
 * An action that throws is logged and the chain goes on.
 */
public class ActionManager {
	private static final String TAG = "ActionManager";
	private static final ActionManager instance = new ActionManager();

	private final Map<String, Chain> chains = new HashMap<String, Chain>();

	public static ActionManager getInstance() {
		return instance;
	}

	private ActionManager() {
	}

	private synchronized Chain chain(String chainName) {
		Chain chain = chains.get(chainName);
		if (chain == null) {
			chain = new Chain(chainName);
			chains.put(chainName, chain);
		}
		return chain;
	}

	/** One named action in a chain. */
	private static class Entry {
		final String name;
		final Action action;

		Entry(String name, Action action) {
			this.name = name;
			this.action = action;
		}
	}

	/** Ordered list of named actions of one event. */
	private static class Chain {
		private final String chainName;
		private final CopyOnWriteArrayList<Entry> entries = new CopyOnWriteArrayList<Entry>();

		Chain(String chainName) {
			this.chainName = chainName;
		}

		synchronized void add(Action action, String name, boolean first) {
			if (action == null) {
				return;
			}
			Entry entry = new Entry(name, action);
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).name.equals(name)) {
					entries.set(i, entry);
					return;
				}
			}
			if (first) {
				entries.add(0, entry);
			} else {
				entries.add(entry);
			}
		}

		synchronized void remove(Action action, String name) {
			for (Entry entry : entries) {
				if (entry.name.equals(name) && (action == null || entry.action == action)) {
					entries.remove(entry);
				}
			}
		}

		void fire(Object arg) {
			for (Entry entry : entries) {
				try {
					entry.action.run(arg);
				} catch (Exception e) {
					DordetiaLog.e(TAG, chainName + " action " + entry.name + " failed", e);
				}
			}
		}
	}

	// StateChange chain

	public void addStateChangeAction(Action action, String name) {
		chain("StateChange").add(action, name, false);
	}

	public void removeStateChangeAction(Action action, String name) {
		chain("StateChange").remove(action, name);
	}

	public void fireStateChangeChain(Object event) {
		chain("StateChange").fire(event);
	}

	// CallState chain

	public void addCallStateActionFirst(Action action, String name) {
		chain("CallState").add(action, name, true);
	}

	public void addCallStateActionLast(Action action, String name) {
		chain("CallState").add(action, name, false);
	}

	public void removeCallStateAction(Action action, String name) {
		chain("CallState").remove(action, name);
	}

	public void fireCallStateChain(Object event) {
		chain("CallState").fire(event);
	}

	// GroupStateChange chain

	public void addGroupStateChangeActionFirst(Action action, String name) {
		chain("GroupStateChange").add(action, name, true);
	}

	public void addGroupStateChangeActionLast(Action action, String name) {
		chain("GroupStateChange").add(action, name, false);
	}

	public void removeGroupStateChangeAction(Action action, String name) {
		chain("GroupStateChange").remove(action, name);
	}

	public void fireGroupStateChangeChain(Object event) {
		chain("GroupStateChange").fire(event);
	}

	// GroupStatueInfo chain

	public void addGroupStatueInfoAction(Action action, String name) {
		chain("GroupStatueInfo").add(action, name, false);
	}

	public void removeGroupStatueInfoAction(Action action, String name) {
		chain("GroupStatueInfo").remove(action, name);
	}

	public void fireGroupStatueInfoChain(Object event) {
		chain("GroupStatueInfo").fire(event);
	}

	// ResumeListening chain

	public void addResumeListeningActionFirst(Action action, String name) {
		chain("ResumeListening").add(action, name, true);
	}

	public void addResumeListeningAction(Action action, String name) {
		chain("ResumeListening").add(action, name, false);
	}

	public void removeResumeListeningAction(Action action, String name) {
		chain("ResumeListening").remove(action, name);
	}

	public void fireResumeListeningChain(Object event) {
		chain("ResumeListening").fire(event);
	}

	// OutPreferGroupSet chain

	public void addOutPreferGroupSetActionFirst(Action action, String name) {
		chain("OutPreferGroupSet").add(action, name, true);
	}

	public void fireOutPreferGroupSetChain(Object event) {
		chain("OutPreferGroupSet").fire(event);
	}

	// JoinGroupOk chain

	public void addJoinGroupOkAction(Action action, String name) {
		chain("JoinGroupOk").add(action, name, false);
	}

	public void fireJoinGroupOkChain(Object event) {
		chain("JoinGroupOk").fire(event);
	}

	// GroupOnRegisterd chain

	public void addGroupOnRegisterdAction(Action action, String name) {
		chain("GroupOnRegisterd").add(action, name, false);
	}

	public void fireGroupOnRegisterdChain(Object event) {
		chain("GroupOnRegisterd").fire(event);
	}

	// DynamicGroupCmd chain

	public void addDynamicGroupCmdAction(Action action, String name) {
		chain("DynamicGroupCmd").add(action, name, false);
	}

	public void firedynamicGroupCmdChain(Object event) {
		chain("DynamicGroupCmd").fire(event);
	}

	// GroupExtenState chain

	public void addGroupExtenStateAction(Action action, String name) {
		chain("GroupExtenState").add(action, name, false);
	}

	public void fireGroupExtenStateChain(Object event) {
		chain("GroupExtenState").fire(event);
	}

	// GroupDestinationSet chain

	public void addGroupDestinationSetAction(Action action, String name) {
		chain("GroupDestinationSet").add(action, name, false);
	}

	public void fireGroupDestinationSetChain(Object event) {
		chain("GroupDestinationSet").fire(event);
	}

	// GroupDestinationRemove chain

	public void addGroupDestinationRemoveAction(Action action, String name) {
		chain("GroupDestinationRemove").add(action, name, false);
	}

	public void fireGroupDestinationRemoveChain(Object event) {
		chain("GroupDestinationRemove").fire(event);
	}

	// OrgParseOk chain

	public void addOrgParseOkAction(Action action, String name) {
		chain("OrgParseOk").add(action, name, false);
	}

	public void fireOrgParseOkChain(Object event) {
		chain("OrgParseOk").fire(event);
	}

	// NetWorkDisconnect chain

	public void addNetWorkDisconnectAction(Action action, String name) {
		chain("NetWorkDisconnect").add(action, name, false);
	}

	public void removeNetWorkDisconnectAction(Action action, String name) {
		chain("NetWorkDisconnect").remove(action, name);
	}

	public void fireNetWorkDisconnectChain(Object event) {
		chain("NetWorkDisconnect").fire(event);
	}

	// ChangeNetWork chain

	public void addChangeNetWorkAction(Action action, String name) {
		chain("ChangeNetWork").add(action, name, false);
	}

	public void removeChangeNetWorkAction(Action action, String name) {
		chain("ChangeNetWork").remove(action, name);
	}

	public void fireChangeNetWorkChain(Object event) {
		chain("ChangeNetWork").fire(event);
	}

	// IncomingCall chain

	public void addIncomingCallAction(Action action, String name) {
		chain("IncomingCall").add(action, name, false);
	}

	public void fireIncomingCallChain(Object event) {
		chain("IncomingCall").fire(event);
	}

	// IncomingCallCanceled chain

	public void addIncomingCallCanceledAction(Action action, String name) {
		chain("IncomingCallCanceled").add(action, name, false);
	}

	public void fireIncomingCallCanceledChain(Object event) {
		chain("IncomingCallCanceled").fire(event);
	}

	// IncomingCallEnd chain

	public void addIncomingCallEndAction(Action action, String name) {
		chain("IncomingCallEnd").add(action, name, false);
	}

	public void fireIncomingCallEndChain(Object event) {
		chain("IncomingCallEnd").fire(event);
	}

	// IncomingCallTook chain

	public void addIncomingCallTookAction(Action action, String name) {
		chain("IncomingCallTook").add(action, name, false);
	}

	public void fireIncomingCallTookChain(Object event) {
		chain("IncomingCallTook").fire(event);
	}

	// OutgoingCallTook chain

	public void addOutgoingCallTookAction(Action action, String name) {
		chain("OutgoingCallTook").add(action, name, false);
	}

	public void fireOutgoingCallTookChain(Object event) {
		chain("OutgoingCallTook").fire(event);
	}

	// OutgoingCallCanceled chain

	public void addOutgoingCallCanceledAction(Action action, String name) {
		chain("OutgoingCallCanceled").add(action, name, false);
	}

	public void fireOutgoingCallCanceledChain(Object event) {
		chain("OutgoingCallCanceled").fire(event);
	}

	// OutgoingCallEnd chain

	public void addOutgoingCallEndAction(Action action, String name) {
		chain("OutgoingCallEnd").add(action, name, false);
	}

	public void fireOutgoingCallEndChain(Object event) {
		chain("OutgoingCallEnd").fire(event);
	}

	// IncomingVideoCall chain

	public void addIncomingVideoCallAction(Action action, String name) {
		chain("IncomingVideoCall").add(action, name, false);
	}

	public void fireIncomingVideoCallChain(Object event) {
		chain("IncomingVideoCall").fire(event);
	}

	// IncomingVideoCallCanceled chain

	public void addIncomingVideoCallCanceledAction(Action action, String name) {
		chain("IncomingVideoCallCanceled").add(action, name, false);
	}

	public void fireIncomingVideoCallCanceledChain(Object event) {
		chain("IncomingVideoCallCanceled").fire(event);
	}

	// IncomingVideoCallEnd chain

	public void addIncomingVideoCallEndAction(Action action, String name) {
		chain("IncomingVideoCallEnd").add(action, name, false);
	}

	public void fireIncomingVideoCallEndChain(Object event) {
		chain("IncomingVideoCallEnd").fire(event);
	}

	// IncomingVideoCallTook chain

	public void addIncomingVideoCallTookAction(Action action, String name) {
		chain("IncomingVideoCallTook").add(action, name, false);
	}

	public void fireIncomingVideoCallTookChain(Object event) {
		chain("IncomingVideoCallTook").fire(event);
	}

	// OutgoingVideoCallTook chain

	public void addOutgoingVideoCallTookAction(Action action, String name) {
		chain("OutgoingVideoCallTook").add(action, name, false);
	}

	public void fireOutgoingVideoCallTookChain(Object event) {
		chain("OutgoingVideoCallTook").fire(event);
	}

	// OutgoingVideoCallCanceled chain

	public void addOutgoingVideoCallCanceledAction(Action action, String name) {
		chain("OutgoingVideoCallCanceled").add(action, name, false);
	}

	public void fireOutgoingVideoCallCanceledChain(Object event) {
		chain("OutgoingVideoCallCanceled").fire(event);
	}

	// OutgoingVideoCallEnd chain

	public void addOutgoingVideoCallEndAction(Action action, String name) {
		chain("OutgoingVideoCallEnd").add(action, name, false);
	}

	public void fireOutgoingVideoCallEndChain(Object event) {
		chain("OutgoingVideoCallEnd").fire(event);
	}

	// MsgReceiver chain

	public void addMsgReceiverActionFirst(Action action, String name) {
		chain("MsgReceiver").add(action, name, true);
	}

	public void fireMsgReceiverChain(Object event) {
		chain("MsgReceiver").fire(event);
	}

	// UpdateMsgStatus chain

	public void addUpdateMsgStatusActionFirst(Action action, String name) {
		chain("UpdateMsgStatus").add(action, name, true);
	}

	public void fireUpdateMsgStatusChain(Object event) {
		chain("UpdateMsgStatus").fire(event);
	}

	// NotNotifyMsg chain

	public void addNotNotifyMsgFirst(Action action, String name) {
		chain("NotNotifyMsg").add(action, name, true);
	}

	public void removeNotNotifyMsgAction(Action action, String name) {
		chain("NotNotifyMsg").remove(action, name);
	}

	public void fireNotNotifyMsgChain(Object event) {
		chain("NotNotifyMsg").fire(event);
	}

	// FileTransStepUpdate chain

	public void addFileTransStepUpdateChainFirst(Action action, String name) {
		chain("FileTransStepUpdate").add(action, name, true);
	}

	public void fireFileTransStepUpdateChain(Object event) {
		chain("FileTransStepUpdate").fire(event);
	}

	// EventReceiver chain

	public void fireEventReceiverChain(Object event) {
		chain("EventReceiver").fire(event);
	}

	// InstructReceiver chain

	public void fireInstructReceiverChain(Object event) {
		chain("InstructReceiver").fire(event);
	}

	// InGroupCall chain

	public void fireInGroupCallChain(Object event) {
		chain("InGroupCall").fire(event);
	}

	// VideoMeetAudio chain

	public void fireVideoMeetAudioChain(Object event) {
		chain("VideoMeetAudio").fire(event);
	}
}
