package com.dordetia.image.select;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio item, built through AudioMediaBuilder or restored from a Parcel. It carries the same
 * fields as a video (duration, size, thumbnail, MIME type, title) and differs only in its type.
 */
public class AudioMedia extends VideoMedia {

    @Override
    public MediaType getType() {
        return MediaType.AUDIO;
    }

    public AudioMedia(AudioMediaBuilder builder){
        super(builder);
    }

    public static class AudioMediaBuilder extends VideoMediaBuilder{

        public AudioMediaBuilder(String id, String path){
            super(id, path);
        }

        @Override
        public AudioMediaBuilder withThumbnailPath(String path){
            super.withThumbnailPath(path);
            return this;
        }

        @Override
        public AudioMediaBuilder withDuration(String duration){
            super.withDuration(duration);
            return this;
        }

        @Override
        public AudioMediaBuilder withSize(String size){
            super.withSize(size);
            return this;
        }

        @Override
        public AudioMediaBuilder withMimeType(String mimeType){
            super.withMimeType(mimeType);
            return this;
        }

        @Override
        public AudioMediaBuilder withTitle(String title){
            super.withTitle(title);
            return this;
        }

        @Override
        public AudioMedia build(){
            return new AudioMedia(this);
        }
    }

    protected AudioMedia(Parcel in) {
        super(in);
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
