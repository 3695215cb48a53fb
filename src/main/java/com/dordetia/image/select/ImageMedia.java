/*
 * Holds one image item: the base id and path plus thumbnail path, size, dimensions and MIME type,
 * built through ImageMediaBuilder or read back from a Parcel. The format is derived from the MIME
 * type at build time. Equality and hashing use the path only, and getDisplayPath picks a derived
 * file before the original.
 */
package com.dordetia.image.select;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ImageMedia extends BaseMedia implements Parcelable {

    /**
     * 缩略图的路径
     */
    private String thumbnailPath;

    private String compressPath;

    private ImageFormat format;
    private int height;
    private int width;

    private String mimeType;

    public enum ImageFormat {
        PNG,
        JPG,
        GIF
    }

    public ImageMedia(String mediaId, String mediaPath) {
        super(mediaId, mediaPath);
    }

    public ImageMedia(ImageMediaBuilder builder) {
        super(builder.mediaId, builder.mediaPath);
        thumbnailPath = builder.thumbnailPath;
        mSize = builder.size;
        height = builder.height;
        width = builder.width;
        mimeType = builder.mimeType;
        // format is derived here once, so a null MIME type still leaves a non-null format.
        format = parseFormat(builder.mimeType);
    }

    @Override
    public MediaType getType() {
        return MediaType.IMAGE;
    }

    /**
     * An empty or null MIME type gives PNG, image/gif gives GIF, image/png gives PNG, and anything
     * else, such as image/webp, gives JPG.
     */
    private ImageFormat parseFormat(String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            if ("image/gif".equals(mimeType)) {
                return ImageFormat.GIF;
            } else if ("image/png".equals(mimeType)) {
                return ImageFormat.PNG;
            } else {
                return ImageFormat.JPG;
            }
        } else {
            return ImageFormat.PNG;
        }
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setSize(String size) {
        mSize = size;
    }

    /**
     * Collects optional fields before build; anything not set stays null or 0, and an unset MIME
     * type yields PNG.
     */
    public static class ImageMediaBuilder {
        private String mediaId;
        private String mediaPath;
        private String thumbnailPath;
        private String size;
        private int height;
        private int width;
        private String mimeType;

        public ImageMediaBuilder(String id, String path) {
            mediaId = id;
            mediaPath = path;
        }

        public ImageMediaBuilder withThumbnailPath(String path) {
            thumbnailPath = path;
            return this;
        }

        public ImageMediaBuilder withHeight(int height) {
            this.height = height;
            return this;
        }

        public ImageMediaBuilder withWidth(int width) {
            this.width = width;
            return this;
        }

        public ImageMediaBuilder withMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public ImageMediaBuilder withSize(String size) {
            this.size = size;
            return this;
        }

        public ImageMedia build() {
            return new ImageMedia(this);
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ImageMedia{");
        stringBuilder.append(", mThumbnailPath='").append(thumbnailPath).append('\'');
        stringBuilder.append(", mCompressPath='").append(compressPath).append('\'');
        stringBuilder.append(", mSize='").append(mSize).append('\'');
        stringBuilder.append(", mHeight=").append(height);
        stringBuilder.append(", mWidth=").append(width);
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ImageMedia that = (ImageMedia) obj;

        // Two images are equal only when both paths are non-empty and match, so two distinct
        // objects with empty paths are never equal; hashCode uses the same path, so equal items
        // hash alike.
        return !(TextUtils.isEmpty(mPath) || TextUtils.isEmpty(that.mPath)) && mPath.equals(that.mPath);

    }

    @Override
    public int hashCode() {
        return mPath != null ? mPath.hashCode() : 0;
    }

    /**
     * Prefers the thumbnail, then the compressed copy, and falls back to the original path when
     * isFileValid rejects both.
     */
    public String getDisplayPath() {
        if (isFileValid(thumbnailPath)){
            return thumbnailPath;
        } else if (isFileValid(compressPath)){
            return compressPath;
        }
        return mPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its fields first, and the order below must match the Parcel
        // constructor exactly.
        super.writeToParcel(dest, flags);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.compressPath);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        // The format is stored as its ordinal, with -1 for null, so reordering ImageFormat would
        // change how parceled values read back.
        dest.writeInt(this.format == null ? -1 : this.format.ordinal());
        dest.writeString(this.mimeType);
    }

    protected ImageMedia(Parcel in) {
        super(in);
        this.thumbnailPath = in.readString();
        this.compressPath = in.readString();
        this.height = in.readInt();
        this.width = in.readInt();
        int tmpFormat = in.readInt();
        this.format = tmpFormat == -1 ? null : ImageFormat.values()[tmpFormat];
        this.mimeType = in.readString();
    }

    public static final Creator<ImageMedia> CREATOR = new Creator<ImageMedia>() {
        @Override
        public ImageMedia createFromParcel(Parcel source) {
            return new ImageMedia(source);
        }

        @Override
        public ImageMedia[] newArray(int size) {
            return new ImageMedia[size];
        }
    };
}
