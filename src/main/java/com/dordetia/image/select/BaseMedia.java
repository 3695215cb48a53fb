package com.dordetia.image.select;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * One picked file (image, video or audio). Subclasses add their own fields and write them to the
 * Parcel after the fields written here.
 */
public abstract class BaseMedia implements Parcelable {

    public enum MediaType {
        IMAGE, VIDEO, AUDIO
    }

    protected String mId;
    protected String mPath;
    protected String mSize;
    private boolean isSelected;

    public BaseMedia() {
    }

    public BaseMedia(String id, String path) {
        mId = id;
        mPath = path;
    }

    public abstract MediaType getType();

    public String getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public void setSize(String size) {
        mSize = size;
    }

    /**
     * Size in bytes; 0 when it is unknown or not a number.
     */
    public long getSize() {
        try {
            return Long.parseLong(mSize);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    protected boolean isFileValid(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseMedia(Parcel) reads these back in this order.
        dest.writeString(this.mId);
        dest.writeString(this.mPath);
        dest.writeString(this.mSize);
    }

    protected BaseMedia(Parcel in) {
        this.mId = in.readString();
        this.mPath = in.readString();
        this.mSize = in.readString();
    }
}
