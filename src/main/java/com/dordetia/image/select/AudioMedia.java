package com.dordetia.image.select;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordetia.utils.TimeUtils;

import java.util.Locale;

/**
 * An audio item, built through AudioMediaBuilder or restored from a Parcel.
 */
public class AudioMedia extends BaseMedia {

    private String duration;
    private String thumbnailPath;
    private String mimeType;
    private String title;

    @Override
    public MediaType getType() {
        return MediaType.AUDIO;
    }

    public AudioMedia(AudioMediaBuilder builder){
        super(builder.mediaId, builder.mediaPath);
        thumbnailPath = builder.thumbnailPath;
        duration = builder.duration;
        mSize = builder.size;
        mimeType = builder.mimeType;
        title = builder.title;
    }

    public String getDurationText(){
        String format;
        try {
            // A null or non-numeric duration shows "0:00" instead of throwing.
            format = TimeUtils.formatDuration(Long.parseLong(duration));
        } catch (NumberFormatException e) {
            format = "0:00";
        }
        return format;
    }

    public String getSizeText(){
        String t;
        double size = getSize();
        if (size == 0) {
            t = "0K";
        } else if (size >= 1024*1024) {
            t = String.format(Locale.getDefault(),"%.1f", size/(1024*1024));
            t += "M";
        } else {
            t = String.format(Locale.getDefault(),"%.1f", size/1024);
            t += "K";
        }
        return t;
    }

    public static class AudioMediaBuilder{
        private String mediaId;
        private String mediaPath;
        private String thumbnailPath;
        private String duration;
        private String size;
        private String mimeType;
        private String title;

        public AudioMediaBuilder(String id, String path){
            mediaId = id;
            mediaPath = path;
        }

        public AudioMediaBuilder withThumbnailPath(String path){
            thumbnailPath = path;
            return this;
        }

        public AudioMediaBuilder withDuration(String duration){
            this.duration = duration;
            return this;
        }

        public AudioMediaBuilder withSize(String size){
            this.size = size;
            return this;
        }

        public AudioMediaBuilder withMimeType(String mimeType){
            this.mimeType = mimeType;
            return this;
        }

        public AudioMediaBuilder withTitle(String title){
            this.title = title;
            return this;
        }

        public AudioMedia build(){
            return new AudioMedia(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // AudioMedia(Parcel) must read these back in the same order, after the BaseMedia fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.duration);
        dest.writeString(this.mimeType);
        dest.writeString(this.title);
    }

    protected AudioMedia(Parcel in) {
        super(in);
        this.thumbnailPath = in.readString();
        this.duration = in.readString();
        this.mimeType = in.readString();
        this.title = in.readString();
    }

    /**
     * Needed by the Parcelable contract so audio items can be rebuilt from a Parcel, as when the
     * selected list is sent back in an Intent.
     */
    public static final Parcelable.Creator<AudioMedia> CREATOR = new Parcelable.Creator<AudioMedia>() {
        @Override
        public AudioMedia createFromParcel(Parcel source) {
            return new AudioMedia(source);
        }

        @Override
        public AudioMedia[] newArray(int size) {
            return new AudioMedia[size];
        }
    };
}
