/*
 * Stand-in for the H232 handset transport (a device link to the handset, not available here).
 * The handset is a path, setting "h232ComName" (prefs com.dordetia.jsoa_preferences), opened as a
 * plain file like the serial stand-in. Each frame there is a 4-byte length and a marshalled
 * Parcel. Requests are framed into a Parcel [id, serial, data] and appended to the device, then
 * acknowledged with result 0 (a malformed frame gets an exception); the reply is parsed by the
 * ResponseHandler and delivered to the request's Message as an AsyncResult. A reader thread hands
 * each frame the handset appends, [command id 1001-1020, data], to the ResponseHandler as an
 * unsolicited command and skips the app's own requests (ids below 1000). With no path set the
 * requests are only acknowledged.
 */
package com.dordetia.customization.common.shared.transport;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Message;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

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
	private OutputStream device;

	public CommandDispatcher(Context context, ResponseHandler handler) {
		this.handler = handler;
		String path = context.getSharedPreferences("com.dordetia.jsoa_preferences", 0).getString("h232ComName", "");
		if (path.length() > 0) {
			try {
				device = new FileOutputStream(new File(path), true);
				new ReadThread(new FileInputStream(path)).start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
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
			write(rr.parcel.marshall());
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

	private synchronized void write(byte[] frame) {
		if (device == null) {
			return;
		}
		try {
			device.write(ByteBuffer.allocate(4 + frame.length).putInt(frame.length).put(frame).array());
			device.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The handset end: reads the device, waiting for more at end of file, and delivers each
	 * whole frame of the handset.
	 */
	private class ReadThread extends Thread {
		private final InputStream in;

		ReadThread(InputStream in) {
			super("H232 handset reader");
			setDaemon(true);
			this.in = in;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[512];
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			try {
				while (!isInterrupted()) {
					int size = in.read(buffer);
					if (size <= 0) {
						Thread.sleep(50);
						continue;
					}
					pending.write(buffer, 0, size);
					byte[] data = pending.toByteArray();
					int at = 0;
					for (int length; data.length - at >= 4
							&& data.length - at - 4 >= (length = ByteBuffer.wrap(data, at, 4).getInt()); at += 4 + length) {
						Parcel p = Parcel.obtain();
						p.unmarshall(Arrays.copyOfRange(data, at + 4, at + 4 + length), 0, length);
						p.setDataPosition(0);
						int id = p.readInt();
						try {
							if (id > 1000) {
								handler.processUnsolicitedResponse(id, p);
							}
						} catch (RuntimeException e) {
							e.printStackTrace();
						} finally {
							p.recycle();
						}
					}
					pending.reset();
					pending.write(data, at, data.length - at);
				}
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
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
