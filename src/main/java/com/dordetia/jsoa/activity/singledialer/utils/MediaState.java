/*
 * Holds the media flags of one call and carries them between components as a Parcelable. The
 * parcel constructor reads the seven values in exactly the order writeToParcel writes them, so any
 * field added or moved must change both in step. Booleans travel as ints, 1 for true and 0 for
 * false. equals compares the six boolean flags but not type.
 */
package com.dordetia.jsoa.activity.singledialer.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaState implements Parcelable {

	/**
	 * -1 until a caller sets a real type; it is parcelled but ignored by equals.
	 */
	public int type = -1;
	public boolean muted = false;
	public boolean hold = false;
	public boolean speaker = false;
	public boolean camera = true;
	public boolean video = true;
	public boolean recording = false;

	public MediaState() {

	}

	/**
	 * Any nonzero int other than 1 reads back as false, because each flag is tested with == 1.
	 */
	public MediaState(Parcel in) {
		type = in.readInt();
		muted = in.readInt() == 1;
		hold = in.readInt() == 1;
		speaker = in.readInt() == 1;
		camera = in.readInt() == 1;
		video = in.readInt() == 1;
		recording = in.readInt() == 1;
	}

	@Override
	public boolean equals(Object o) {
		// For null or any other class, including a subclass, this falls back to identity equality,
		// so it returns false for null.
		if (o == null || o.getClass() != MediaState.class) {
			return super.equals(o);
		}
		MediaState state = (MediaState) o;
		return state.speaker == speaker && state.muted == muted && state.hold == hold && state.recording == recording
				&& state.video == video && state.camera == camera;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(muted ? 1 : 0);
		dest.writeInt(hold ? 1 : 0);
		dest.writeInt(speaker ? 1 : 0);
		dest.writeInt(camera ? 1 : 0);
		dest.writeInt(video ? 1 : 0);
		dest.writeInt(recording ? 1 : 0);
	}

	public static final Parcelable.Creator<MediaState> CREATOR = new Parcelable.Creator<MediaState>() {
		@Override
		public MediaState createFromParcel(Parcel source) {
			return new MediaState(source);
		}

		@Override
		public MediaState[] newArray(int size) {
			return new MediaState[size];
		}
	};
}
