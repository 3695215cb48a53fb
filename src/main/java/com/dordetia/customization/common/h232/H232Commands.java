/*
 * Encodes outgoing status messages for the H232 side and decodes the commands it sends back. Each
 * send method obtains an H232Request from the CommandDispatcher with a numeric request id, writes
 * its payload into the request's Parcel, logs it and passes it to dispatcher.send. The dispatcher
 * calls back through the ResponseHandler methods. parseSolicitedResponse turns replies to ids 1–10
 * and 12 into objects, while processUnsolicitedResponse decodes commands 1001–1020 and notifies
 * the matching RegistrantList, which the registerFor methods fill. A handler registered after a
 * command arrives does not receive that command.
 */
package com.dordetia.customization.common.h232;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Registrant;
import android.os.RegistrantList;
import android.util.Log;

import com.dordetia.customization.common.shared.transport.CommandDispatcher;
import com.dordetia.customization.common.shared.transport.H232Request;

@SuppressWarnings("PMD")
public class H232Commands implements CommandDispatcher.ResponseHandler {

	/**
	 * Created in the constructor with this object as its ResponseHandler; every send and parse
	 * call here goes through it.
	 */
	CommandDispatcher dispatcher = null;

	/**
	 * One list per unsolicited command id, from 1001 (dial) to 1020 (mic enable).
	 * processUnsolicitedResponse notifies each list with an AsyncResult holding the decoded
	 * payload, except group call apply and release, whose AsyncResult has a null result.
	 */
	protected RegistrantList dialRegistrants = new RegistrantList();
	protected RegistrantList hangupRegistrants = new RegistrantList();
	protected RegistrantList pickupRegistrants = new RegistrantList();
	protected RegistrantList setMuteRegistrants = new RegistrantList();
	protected RegistrantList setModeRegistrants = new RegistrantList();
	protected RegistrantList groupCallApplyRegistrants = new RegistrantList();
	protected RegistrantList groupCallReleaseRegistrants = new RegistrantList();
	protected RegistrantList groupChangeRegistrants = new RegistrantList();
	protected RegistrantList groupSetModeRegistrants = new RegistrantList();
	protected RegistrantList videoDialRegistrants = new RegistrantList();
	protected RegistrantList videoHangupRegistrants = new RegistrantList();
	protected RegistrantList videoPickupRegistrants = new RegistrantList();
	protected RegistrantList videoSetSourceRegistrants = new RegistrantList();

	protected RegistrantList videoSetFormatRegistrants = new RegistrantList();

	protected RegistrantList sendShortMessageRegistrants = new RegistrantList();
	protected RegistrantList loginMessageRegistrants = new RegistrantList();
	protected RegistrantList logoutMessageRegistrants = new RegistrantList();
	protected RegistrantList volumeSetMessageRegistrants = new RegistrantList();
	protected RegistrantList locationQueryMessageRegistrants = new RegistrantList();
	protected RegistrantList micEnableMessageRegistrants = new RegistrantList();


	/**
	 * The dispatcher is created at once from the given context, so the send methods can be used as
	 * soon as construction returns.
	 */
	public H232Commands(Context context) {
		dispatcher = new CommandDispatcher(context,this);
	}

	/**
	 * Request id 9. The payload is a leading int 1 followed by the result int, the same layout
	 * sendLogoutResult uses under id 10. The log line is built before the payload is written.
	 */
	public void sendLoginResult(int result, Message response) {
		H232Request rr = dispatcher.obtainRequest(9, response);
		log(rr.serialString() + "> " + describeRequest(rr.requestId)+ " " + result);
		rr.parcel.writeInt(1);
		rr.parcel.writeInt(result);
		dispatcher.send(rr);
	}

	public void sendLogoutResult(int result, Message response) {
		H232Request rr = dispatcher.obtainRequest(10, response);
		log(rr.serialString() + "> " + describeRequest(rr.requestId)+ " " + result);
		rr.parcel.writeInt(1);
		rr.parcel.writeInt(result);
		dispatcher.send(rr);
	}

	/**
	 * Request id 1. A NUL is appended and the text is encoded as GB2312, so the receiver gets a
	 * terminated byte array. If encoding throws, the exception is printed and the request is still
	 * sent with nothing written to its parcel.
	 */
	public void sendContacts(String contacts, Message response) {
		H232Request rr = dispatcher.obtainRequest(1, response);
		try {
			contacts += '\0';
			byte[] bytes = contacts.getBytes("GB2312");
			rr.parcel.writeByteArray(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		log(rr.serialString() + "> " + describeRequest(rr.requestId));
		dispatcher.send(rr);
	}

	/**
	 * Same NUL-terminated GB2312 encoding as sendContacts, under request id 2.
	 */
	public void sendGroupContacts(String contacts, Message response) {
		H232Request rr = dispatcher.obtainRequest(2, response);
		try {
			contacts += '\0';
			byte[] bytes = contacts.getBytes("GB2312");
			rr.parcel.writeByteArray(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		log(rr.serialString() + "> " + describeRequest(rr.requestId));
		dispatcher.send(rr);
	}

	/**
	 * Same NUL-terminated GB2312 encoding as sendContacts, under request id 12.
	 */
	public void sendLocationQueryResult(String result, Message response) {
		H232Request rr = dispatcher.obtainRequest(12, response);
		try {
			result += '\0';
			byte[] bytes = result.getBytes("GB2312");
			rr.parcel.writeByteArray(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		log(rr.serialString() + "> " + describeRequest(rr.requestId));
		dispatcher.send(rr);
	}

	/**
	 * Request id 3. Writes a leading int 2, then the number, then the state as a decimal string;
	 * for example, state 5 is written as "5".
	 */
	public void sendIncomingCallState(String number, int state, Message response) {
		H232Request rr = dispatcher.obtainRequest(3, response);
		log(rr.serialString() + "> " + describeRequest(rr.requestId) + " " + state);
		rr.parcel.writeInt(2);
		rr.parcel.writeString(number);
		rr.parcel.writeString(state+"");
		dispatcher.send(rr);
	}

	/**
	 * Request id 4, with the same layout as sendIncomingCallState.
	 */
	public void sendOutcallingState(String number, int state, Message response) {
		H232Request rr = dispatcher.obtainRequest(4, response);
		log(rr.serialString() + "> " + describeRequest(rr.requestId) + " " + state);
		rr.parcel.writeInt(2);
		rr.parcel.writeString(number);
		rr.parcel.writeString(state+"");
		dispatcher.send(rr);
	}

	/**
	 * Request id 5. Unlike the call-state methods, this writes the state string before the group
	 * name.
	 */
	public void sendGroupCallState(int state, String group, Message response) {
		H232Request rr = dispatcher.obtainRequest(5, response);
		log(rr.serialString() + "> " + describeRequest(rr.requestId) + " " + state);
		rr.parcel.writeInt(2);
		rr.parcel.writeString(state+"");
		rr.parcel.writeString(group);
		dispatcher.send(rr);
	}

	/**
	 * Request id 6, with the same number-then-state layout as sendIncomingCallState.
	 */
	public void sendVideoIncomingCallState(String number, int state,
			Message response) {
		H232Request rr = dispatcher.obtainRequest(6, response);
		log(rr.serialString() + "> " + describeRequest(rr.requestId) + " " + state);
		rr.parcel.writeInt(2);
		rr.parcel.writeString(number);
		rr.parcel.writeString(state + "");
		dispatcher.send(rr);

	}

	/**
	 * Request id 7, with the same layout as sendVideoIncomingCallState.
	 */
	public void sendVideoOutCallState(String number, int state, Message response) {
		H232Request rr = dispatcher.obtainRequest(7, response);
		log(rr.serialString() + "> " + describeRequest(rr.requestId) + " " + state);
		rr.parcel.writeInt(2);
		rr.parcel.writeString(number);
		rr.parcel.writeString(state + "");
		dispatcher.send(rr);
	}

	/**
	 * Request id 8. The number and message are joined with an underscore and NUL-terminated:
	 * number "100" and msg "hi" become "100_hi\0", encoded in GB2312. The log shows only the raw
	 * message, taken before the join.
	 */
	public void sendShortMessage(String number, String msg, Message response) {
		H232Request rr = dispatcher.obtainRequest(8, response);
		log(rr.serialString() + "> " + describeRequest(rr.requestId) + " " + msg);
		try {
			msg = number + "_" + msg + '\0';
			byte[] bytes = msg.getBytes("GB2312");
			rr.parcel.writeByteArray(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dispatcher.send(rr);
	}

	@Override
	public Object parseSolicitedResponse(int request, Parcel p) {
		Object o = null;
		switch (request) {
		case 1:
			o = dispatcher.parseResponse(p);
			break;
		case 2:
			o = dispatcher.parseResponse(p);
			break;
		case 3:
			o = dispatcher.parseResponse(p);
			break;
		case 4:
			o = dispatcher.parseResponse(p);
			break;
		case 5:
			o = dispatcher.parseResponse(p);
			break;
		case 6:
			o = dispatcher.parseResponse(p);
			break;
		case 7:
			o = dispatcher.parseResponse(p);
			break;
		case 8:
			o = dispatcher.parseResponse(p);
			break;
		case 9:
			o = dispatcher.parseResponse(p);
			break;
		case 10:
			o = dispatcher.parseResponse(p);
			break;
		case 12:
			o = dispatcher.parseResponse(p);
			break;
		}
		if (o == null) {
			throw new RuntimeException(
					"Unrecognized solicited response: " + request);
		}
		return o;
	}

	@Override
	public Object processUnsolicitedResponse(int request, Parcel p) {
		Object ret = null;
		log("HanxCommand:processUnsolicitedResponse--request:" + request);
		switch (request) {
		case 1001:
			ret = dispatcher.parseString(p);
			if (dialRegistrants != null) {
				log("HanxCommand:processUnsolicitedResponse -- dial:"
						+ (String) ret
						+ " -- about to call mDialRegistrants.notifyRegistrants");
				// Listeners receive an AsyncResult with the parsed value as its result, and with
				// null for both the user object and the exception.
				dialRegistrants.notifyRegistrants(new AsyncResult(null, ret,
						null));
			}
			break;
		case 1002:
			ret = dispatcher.parseString(p);
			if (hangupRegistrants != null) {
				hangupRegistrants.notifyRegistrants(new AsyncResult(null, ret,
						null));
			}

			break;
		case 1003:
			ret = dispatcher.parseString(p);
			if (pickupRegistrants != null) {
				pickupRegistrants.notifyRegistrants(new AsyncResult(null, ret,
						null));
			}
			break;
		case 1004:
			ret = dispatcher.parseResponse(p);
			if (setMuteRegistrants != null) {
				setMuteRegistrants.notifyRegistrants(new AsyncResult(null, ret,
						null));
			}
			break;
		case 1005:
			ret = dispatcher.parseResponse(p);
			if (setModeRegistrants != null) {
				setModeRegistrants.notifyRegistrants(new AsyncResult(null, ret,
						null));
			}
			break;
		case 1006:
			// The parsed notification is returned but not passed on. Listeners get a null result,
			// so they learn only that the event happened.
			ret = dispatcher.parseNotification(p);
			if (groupCallApplyRegistrants != null) {
				groupCallApplyRegistrants.notifyRegistrants(new AsyncResult(
						null, null, null));
			}
			// group call apply/release are returned as they are, without the null check
			return ret;
		case 1007:
			ret = dispatcher.parseNotification(p);
			if (groupCallReleaseRegistrants != null) {
				groupCallReleaseRegistrants.notifyRegistrants(new AsyncResult(
						null, null, null));
			}
			return ret;
		case 1008:
			ret = dispatcher.parseResponse(p);
			if (groupChangeRegistrants != null) {
				groupChangeRegistrants.notifyRegistrants(new AsyncResult(null,
						ret, null));
			}
			break;
		case 1009:
			ret = dispatcher.parseResponse(p);
			if (groupSetModeRegistrants != null) {
				groupSetModeRegistrants.notifyRegistrants(new AsyncResult(null,
						ret, null));
			}
			break;
		case 1010:
			ret = dispatcher.parseString(p);
			if (videoDialRegistrants != null) {
				videoDialRegistrants.notifyRegistrants(new AsyncResult(null,
						ret, null));
			}
			break;
		case 1011:
			ret = dispatcher.parseString(p);
			if (videoHangupRegistrants != null) {
				videoHangupRegistrants.notifyRegistrants(new AsyncResult(null,
						ret, null));
			}
			break;
		case 1012:
			ret = dispatcher.parseString(p);
			if (videoPickupRegistrants != null) {
				videoPickupRegistrants.notifyRegistrants(new AsyncResult(null,
						ret, null));
			}
			break;

		case 1013:
			ret = dispatcher.parseResponse(p);
			if (videoSetSourceRegistrants != null) {
				videoSetSourceRegistrants.notifyRegistrants(new AsyncResult(
						null, ret, null));
			}
			break;
		case 1014:
			ret = dispatcher.parseResponse(p);
			if (videoSetFormatRegistrants != null) {
				videoSetFormatRegistrants.notifyRegistrants(new AsyncResult(
						null, ret, null));
			}
			break;
		case 1015:
			ret = dispatcher.parseShortMessage(p);
			if(sendShortMessageRegistrants != null) {
				sendShortMessageRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
			}
			break;

		case 1016:
			ret = dispatcher.parseRequestMessage(p);
			if (loginMessageRegistrants != null) {
				loginMessageRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
			}
			break;

		case 1017:
			ret = dispatcher.parseRequestMessage(p);
			if (logoutMessageRegistrants != null) {
				logoutMessageRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
			}
			break;

		case 1018:
			ret = dispatcher.parseResponse(p);
			if (volumeSetMessageRegistrants != null) {
				volumeSetMessageRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
			}
			break;

		case 1019:
			ret = dispatcher.parseRequestMessage(p);
			if (locationQueryMessageRegistrants != null) {
				locationQueryMessageRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
			}
			break;

		case 1020:
			ret = dispatcher.parseResponse(p);
			if(micEnableMessageRegistrants != null) {
				micEnableMessageRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
			}
			break;
		// An unknown id leaves ret null and ends in the RuntimeException below.
		default:
			break;
		}
		log("ret" + ret);
		// For a known id, listeners have already been notified by this point, so a null payload
		// reaches them before the exception is thrown.
		if (ret == null) {
			throw new RuntimeException("Unrecognized unsol response: "
					+ request);
		}
		return ret;
	}


	@Override
	public String describeRequest(int requestId) {
		String name = "";
		switch (requestId) {
		case 1:
			name = "send contacts to h232";
			break;
		case 2:
			name = "send group contacts to h232";
			break;
		case 3:
			name = "send incoming call state to h232";
			break;
		case 4:
			name = "send outcalling state to h232";
			break;
		case 5:
			name = "send group call state to h232";
			break;
		case 6:
			name = "send video incoming call state to h232";
			break;
		case 7:
			name = "send video out call state to h232";
			break;
		case 8:
			name = "send short message to h232";
			break;
		case 9:
			name = "send login result to h232";
			break;
		case 10:
			name = "send logout result to h232";
			break;
		case 12:
			name = "send location query result to h232";
			break;
		default:
			name = "<unknown request>";
			break;
		}
		return name;
	}

	/**
	 * Static counterpart for the unsolicited ids 1001–1020; any other id gives "<unknown
	 * reponse>".
	 */
	public static String describeUnsolicited(int requestId) {
		String name = "";
		switch (requestId) {
		case 1001:
			name = "H232 dial";
			break;
		case 1002:
			name = "H232 hangup";
			break;
		case 1003:
			name = "H232 pickup";
			break;
		case 1004:
			name = "H232 set mute";
			break;
		case 1005:
			name = "H232 set mode";
			break;
		case 1006:
			name = "H232 group call apply";
			break;
		case 1007:
			name = "H232 group call release";
			break;
		case 1008:
			name = "H232 group change";
			break;
		case 1009:
			name = "H232 group set mode";
			break;
		case 1010:
			name = "H232 video dial";
			break;
		case 1011:
			name = "H232 video hangup";
			break;
		case 1012:
			name = "H232 video pickup";
			break;
		case 1013:
			name = "H232 video set source";
			break;
		case 1014:
			name = "H232 video set format";
			break;
		case 1015:
			name = "H232 send short message";
			break;
		case 1016:
			name = "H232 request login message";
			break;
		case 1017:
			name = "H232 requet logout message";
			break;
		case 1018:
			name = "H232 requet volume set message";
			break;
		case 1019:
			name = "H232 requet location query message";
			break;

		case 1020:
			name = "H232 requet mic enable message";
			break;
		default:
			name = "<unknown reponse>";
			break;
		}
		return name;
	}

	// Registration for the unsolicited commands coming from the H232 side
	public void registerForDial(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		dialRegistrants.add(r);
	}

	/**
	 * Fires on id 1002.
	 */
	public void registerForHangup(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		hangupRegistrants.add(r);
	}

	/**
	 * Fires on id 1003.
	 */
	public void registerForPickup(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		pickupRegistrants.add(r);
	}

	/**
	 * Fires on id 1004.
	 */
	public void registerForSetMute(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		setMuteRegistrants.add(r);
	}

	/**
	 * Fires on id 1005.
	 */
	public void registerForSetMode(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		setModeRegistrants.add(r);
	}
	/**
	 * Fires on id 1006, with a null result.
	 */
	public void registerForGroupCallApply(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		groupCallApplyRegistrants.add(r);
	}

	/**
	 * Fires on id 1007, with a null result.
	 */
	public void registerForGroupCallRelease(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		groupCallReleaseRegistrants.add(r);
	}

	/**
	 * Fires on id 1008.
	 */
	public void registerForGroupChange(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		groupChangeRegistrants.add(r);
	}

	/**
	 * Fires on id 1009.
	 */
	public void registerForGroupSetMode(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		groupSetModeRegistrants.add(r);
	}

	/**
	 * Fires on id 1010.
	 */
	public void registerForVideoDial(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		videoDialRegistrants.add(r);
	}

	/**
	 * Fires on id 1011.
	 */
	public void registerForVideoHangup(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		videoHangupRegistrants.add(r);
	}

	/**
	 * Fires on id 1012.
	 */
	public void registerForVideoPickup(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		videoPickupRegistrants.add(r);
	}

	/**
	 * Fires on id 1013.
	 */
	public void registerForVideoSetSource(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		videoSetSourceRegistrants.add(r);
	}

	/**
	 * Fires on id 1014.
	 */
	public void registerForVideoSetFormat(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		videoSetFormatRegistrants.add(r);
	}

	/**
	 * Fires on id 1015, carrying the parseShortMessage result.
	 */
	public void registerForSendShortMessage(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		sendShortMessageRegistrants.add(r);
	}

	/**
	 * Fires on id 1016.
	 */
	public void registerForLoginMessage(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		loginMessageRegistrants.add(r);
	}

	/**
	 * Fires on id 1017.
	 */
	public void registerForLogoutMessage(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		logoutMessageRegistrants.add(r);
	}

	/**
	 * Fires on id 1018.
	 */
	public void registerForVolumeSetMessage(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		volumeSetMessageRegistrants.add(r);
	}

	/**
	 * Fires on id 1019.
	 */
	public void registerForLocationQueryMessage(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		locationQueryMessageRegistrants.add(r);
	}

	/**
	 * Fires on id 1020.
	 */
	public void registerForMicEnableMessage(Handler h, int what) {
		Registrant r = new Registrant(h, what, null);
		micEnableMessageRegistrants.add(r);
	}

	/**
	 * Debug logging under the fixed tag used by every log message in this class.
	 */
	private void log(String msg) {
		Log.d("JCCJ", msg);
	}
}
