/*
 * Stand-in for the H232 handset transport (a device link to the handset, not available here).
 * Requests are framed into a Parcel; the stand-in handset end reads each frame and acknowledges it
 * with result 0 (a malformed frame gets an exception), and the reply is parsed by the
 * ResponseHandler and delivered to the request's Message as an AsyncResult. No handset is
 * attached, so no unsolicited commands arrive.
 */
package com.dordetia.customization.common.shared.transport;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Message;
import android.os.Parcel;

import java.io.UnsupportedEncodingException;

public class CommandDispatcher {

	/**
	 * Decodes replies and unsolicited commands of the H232 side.
	 */
	public interface ResponseHandler {
		Object parseSolicitedResponse(int request, Parcel p);

		Object processUnsolicitedResponse(int request, Parcel p);

		String describeRequest(int requestId);
	}

	private final ResponseHandler handler;

	public CommandDispatcher(Context context, ResponseHandler handler) {
		this.handler = handler;
	}

	public H232Request obtainRequest(int requestId, Message result) {
		return new H232Request(requestId, result);
	}

	public void send(H232Request rr) {
		Parcel reply = Parcel.obtain();
		Object ret = null;
		Throwable error = null;
		try {
			// handset end: read the frame header and acknowledge it
			rr.parcel.setDataPosition(0);
			if (rr.parcel.dataSize() < 8 || rr.parcel.readInt() != rr.requestId
					|| rr.parcel.readInt() != rr.serial) {
				throw new IllegalStateException("malformed request " + rr.serialString());
			}
			reply.writeInt(1);
			reply.writeInt(0);
			reply.setDataPosition(0);
			ret = handler.parseSolicitedResponse(rr.requestId, reply);
		} catch (RuntimeException e) {
			error = e;
		} finally {
			reply.recycle();
			rr.parcel.recycle();
		}
		if (rr.result != null) {
			AsyncResult.forMessage(rr.result, ret, error);
			rr.result.sendToTarget();
		}
	}

	/**
	 * Count-prefixed ints, e.g. a result code.
	 */
	public Object parseResponse(Parcel p) {
		int[] values = new int[p.readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = p.readInt();
		}
		return values;
	}

	public Object parseString(Parcel p) {
		return p.readString();
	}

	/**
	 * A notification carries the same count-prefixed ints as a response.
	 */
	public Object parseNotification(Parcel p) {
		return parseResponse(p);
	}

	/**
	 * GB2312 bytes "number_text" (NUL-terminated) to {number, text}.
	 */
	public Object parseShortMessage(Parcel p) {
		String s = gb2312(p.createByteArray());
		int split = s.indexOf('_');
		return split < 0 ? null : new String[] {s.substring(0, split), s.substring(split + 1)};
	}

	/**
	 * Count-prefixed strings, e.g. {user, password, server, port} of a login request.
	 */
	public Object parseRequestMessage(Parcel p) {
		String[] values = new String[p.readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = p.readString();
		}
		return values;
	}

	private static String gb2312(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		int end = 0;
		while (end < bytes.length && bytes[end] != 0) {
			end++;
		}
		try {
			return new String(bytes, 0, end, "GB2312");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, 0, end);
		}
	}
}
