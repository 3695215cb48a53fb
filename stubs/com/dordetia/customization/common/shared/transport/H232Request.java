/*
 * Stand-in for the H232 handset transport request (device link to the handset, not available
 * here). One numbered request: its id, the reply Message and the Parcel that carries its data.
 */
package com.dordetia.customization.common.shared.transport;

import android.os.Message;
import android.os.Parcel;

public class H232Request {
	private static int nextSerial = 0;

	public final int requestId;
	public final int serial;
	public final Message result;
	public final Parcel parcel;

	H232Request(int requestId, Message result) {
		synchronized (H232Request.class) {
			serial = ++nextSerial;
		}
		this.requestId = requestId;
		this.result = result;
		this.parcel = Parcel.obtain();
		parcel.writeInt(requestId);
		parcel.writeInt(serial);
	}

	public String serialString() {
		return "[" + String.format("%04d", serial % 10000) + "]";
	}
}
