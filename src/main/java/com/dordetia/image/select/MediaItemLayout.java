/*
 * A grid cell that inflates layout_media_item into itself and sizes its image and overlay to a
 * third of the screen width. It shows an image, video or audio item with a check mark. bindMedia
 * picks the overlay and placeholder by media type and hands loading to the ViewHolder, at a size
 * taken from the screen-size class found at construction. setChecked toggles the overlay and the
 * check drawable.
 */
package com.dordetia.image.select;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetia.jsoa.R2;
import com.dordetia.utils.DisplayUtils;

/**
 * 一个图片Item布局封装
 */
public class MediaItemLayout extends FrameLayout {
    private ImageView imageView;
    private ImageView checkImage;
    private View videoLayout;
    private View fontLayout;
    private ScreenSize screenSize;

    public MediaItemLayout(Context context) {
        this(context,null);
    }
    public MediaItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    /**
     * Inflating with attachToRoot true adds the layout as a child of this FrameLayout, so the
     * lookups below find its views; screenSize and the cell size are fixed here once per view.
     */
    public MediaItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R2.Layout.layout_media_item,this, true);
        imageView = view.findViewById(R2.Id.media_item);
        checkImage = view.findViewById(R2.Id.media_item_check);
        videoLayout = view.findViewById(R2.Id.video_layout);
        fontLayout = view.findViewById(R2.Id.media_font_layout);
        screenSize = detectScreenSize(context);
        setImageRect(context);
    }

    private void setImageRect(Context context){
        int appHeight = DisplayUtils.getScreenHeight(context);
        int appWidth = DisplayUtils.getScreenWidth(context);

        // 100 px is used only when a screen dimension reads as 0. Otherwise four media margins are
        // removed and the rest is split into three columns, e.g. width 1080 with 8 px margins
        // gives (1080 - 32) / 3 = 349.
        int cellSize = 100;
        if (appHeight != 0 && appWidth != 0) {
            int paddingLeft = getResources().getDimensionPixelOffset(R2.Dimen.media_margin) * 4; //左右上padding值
            cellSize = (appWidth - paddingLeft) / 3;
        }

        imageView.getLayoutParams().width = cellSize;
        imageView.getLayoutParams().height = cellSize;

        fontLayout.getLayoutParams().width = cellSize;
        fontLayout.getLayoutParams().height = cellSize;
    }

    private ScreenSize detectScreenSize(Context context) {
        Configuration systemConfiguration = context.getResources().getConfiguration();
        ScreenSize thumbnailSize;
        // Only the size bits of screenLayout are compared; xlarge and undefined sizes fall back to
        // NORMAL.
        switch (systemConfiguration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                thumbnailSize = ScreenSize.SMALL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                thumbnailSize = ScreenSize.NORMAL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                thumbnailSize = ScreenSize.LARGE;
                break;
            default:
                thumbnailSize = ScreenSize.NORMAL;
                break;
        }
        return thumbnailSize;
    }

    /**
     * Each constant carries the edge passed as both the requested width and height to
     * loadImageResized.
     */
    private enum ScreenSize {
        SMALL(100),
        NORMAL(180),
        LARGE(320);

        int dimension;

        ScreenSize(int size) {
            dimension = size;
        }

        public int getDimension() {
            return dimension;
        }
    }

    public void setImageRes(int resId){
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /** 文件的获取和设置  */
    public void bindMedia(ViewHolder holder, BaseMedia media){
        // Each branch sets the overlay's visibility to match the current type: images hide it,
        // while videos and audio show duration and size on it.
        if (media.getType() == BaseMedia.MediaType.IMAGE) {
            videoLayout.setVisibility(View.GONE);
            ImageMedia image = (ImageMedia) media;
            loadImage(holder, R2.Drawable.pictures_no, image.getDisplayPath());
        } else if (media.getType() == BaseMedia.MediaType.VIDEO) {
            videoLayout.setVisibility(View.VISIBLE);
            VideoMedia video = (VideoMedia) media;
            TextView time = videoLayout.findViewById(R2.Id.video_duration_txt);
            time.setText(video.getDurationText());
            time.setCompoundDrawablesWithIntrinsicBounds(R2.Drawable.media_video_play, 0, 0, 0);
            TextView size = videoLayout.findViewById(R2.Id.video_size_txt);
            size.setText(video.getSizeText());
            // The video's own path is handed to the loader as its thumbnail source.
            loadImage(holder, R2.Drawable.pictures_no, video.getPath());
        } else if (media.getType() == BaseMedia.MediaType.AUDIO) {
            videoLayout.setVisibility(View.VISIBLE);
            AudioMedia audio = (AudioMedia) media;
            TextView time = videoLayout.findViewById(R2.Id.video_duration_txt);
            time.setText(audio.getDurationText());
            time.setCompoundDrawablesWithIntrinsicBounds(R2.Drawable.media_video_play, 0, 0, 0);
            TextView size = videoLayout.findViewById(R2.Id.video_size_txt);
            size.setText(audio.getSizeText());
            // Audio uses the sound drawable as its placeholder instead of pictures_no.
            loadImage(holder, R2.Drawable.sound,audio.getPath());
        }
    }

    private void loadImage(ViewHolder holder, int resId, String path) {
        // An empty path skips loading, so the view keeps whatever it showed before; the path is
        // stored on the image view's tag under the app_name key.
        if (imageView != null && !TextUtils.isEmpty(path)) {
            imageView.setTag(R2.String.app_name, path);
            holder.loadImageResized(R2.Id.media_item, resId, path, screenSize.getDimension(), screenSize.getDimension());
        }
    }

    public ImageView getCheckImg(){
        return checkImage;
    }

    public void setChecked(boolean checked) {
        // The overlay covering the image is shown only while checked, and the check drawable is
        // swapped alongside it.
        if(checked){
            fontLayout.setVisibility(View.VISIBLE);
            checkImage.setImageDrawable(getResources().getDrawable(R2.Drawable.media_checked));
        } else {
            fontLayout.setVisibility(View.GONE);
            checkImage.setImageDrawable(getResources().getDrawable(R2.Drawable.shape_media_unchecked));
        }
    }

}
