/*
 * Holds one video item with duration, thumbnail path, MIME type and title on top of the base id,
 * path and size. It is built through VideoMediaBuilder or read back from a Parcel, and it formats
 * its duration and size for the grid labels.
 */
package com.dordetia.image.select;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordetia.utils.TimeUtils;

import java.util.Locale;

public class VideoMedia extends BaseMedia {

    private String duration;
    private String thumbnailPath;
    private String mimeType;
    private String title;

    /**
     * Leaves the builder and the Parcel constructor as the only ways to create an instance.
     */
    private VideoMedia() {}

    @Override
    public MediaType getType() {
        return MediaType.VIDEO;
    }

    public VideoMedia(VideoMediaBuilder builder){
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
            // duration is kept as a string; a null or non-numeric value makes parseLong throw
            // NumberFormatException, which yields "0:00".
            format = TimeUtils.formatDuration(Long.parseLong(duration));
        } catch (NumberFormatException e) {
            format = "0:00";
        }
        return format;
    }

    public String getSizeText(){
        String t;
        double size = getSize();
        // Sizes of 1024*1024 or more are shown in M and smaller ones in K, with one decimal in the
        // default locale; e.g. 1536 gives "1.5K", 2097152 gives "2.0M" and 0 gives "0K".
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

    /**
     * Fields left unset stay null in the built item; an unset duration later shows as "0:00".
     */
    public static class VideoMediaBuilder{
        private String mediaId;
        private String mediaPath;
        private String thumbnailPath;
        private String duration;
        private String size;
        private String mimeType;
        private String title;

        public VideoMediaBuilder(String id, String path){
            mediaId = id;
            mediaPath = path;
        }

        public VideoMediaBuilder withThumbnailPath(String path){
            thumbnailPath = path;
            return this;
        }

        public VideoMediaBuilder withDuration(String duration){
            this.duration = duration;
            return this;
        }

        public VideoMediaBuilder withSize(String size){
            this.size = size;
            return this;
        }

        public VideoMediaBuilder withMimeType(String mimeType){
            this.mimeType = mimeType;
            return this;
        }

        public VideoMediaBuilder withTitle(String title){
            this.title = title;
            return this;
        }

        public VideoMedia build(){
            return new VideoMedia(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after the base fields, in the same order the Parcel constructor reads them;
        // changing either side alone misaligns every later field.
        super.writeToParcel(dest, flags);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.duration);
        dest.writeString(this.mimeType);
        dest.writeString(this.title);
    }

    protected VideoMedia(Parcel in) {
        super(in);
        this.thumbnailPath = in.readString();
        this.duration = in.readString();
        this.mimeType = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<VideoMedia> CREATOR = new Parcelable.Creator<VideoMedia>() {
        @Override
        public VideoMedia createFromParcel(Parcel source) {
            return new VideoMedia(source);
        }

        @Override
        public VideoMedia[] newArray(int size) {
            return new VideoMedia[size];
        }
    };
}
