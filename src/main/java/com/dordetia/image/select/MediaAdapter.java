/*
 * Binds media items into MediaItemLayout rows and routes their clicks. A tap on the row goes to
 * the listener set through setItemClickListener. A tap on the check image, which is shown only
 * when showCheck is set, goes to MediaItemListener with the row layout and its item. convert
 * stores this data in view tags, and the single shared CheckClickListener reads the tags back on
 * click.
 */
package com.dordetia.image.select;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.dordetia.jsoa.R2;

public class MediaAdapter extends CommonAdapter<BaseMedia> {

    private List<BaseMedia> selectedMedia;
    private Context context2;
    private boolean showCheck;

    private MediaItemListener listener;
    private View.OnClickListener itemClickListener;
    private CheckClickListener checkClickListener;

    public MediaAdapter(Context context, List<BaseMedia> datas, int layoutRes, boolean showCheck) {
        super(context, datas, layoutRes);
        this.context2 = context;
        this.showCheck = showCheck;
        this.selectedMedia = new ArrayList<BaseMedia>();
        this.checkClickListener = new CheckClickListener();
    }

    @Override
    public void convert(ViewHolder vh, BaseMedia item) {
        // The row layout resource must inflate to a MediaItemLayout, or this cast fails.
        MediaItemLayout layout = (MediaItemLayout) vh.getItemView();
        layout.setTag(R2.Id.media_layout, item);
        // The listener is read at bind time, so setItemClickListener affects only rows bound after
        // it is called.
        layout.setOnClickListener(itemClickListener);

        layout.bindMedia(vh, item);

        if (layout.getCheckImg() != null) {
            ImageView img = layout.getCheckImg();
            img.setVisibility(showCheck ? View.VISIBLE : View.GONE);

            if (showCheck) {
                //fix reuse problem
                layout.setChecked(item.isSelected());
                // The keyed tag holds the row layout and the plain tag holds the item;
                // CheckClickListener reads both back, so the key used there must match this one.
                img.setTag(R2.Id.media_item_check, layout);
                img.setTag(item);
                img.setOnClickListener(checkClickListener);
            }
        }

    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setListener(MediaItemListener listener) {
        this.listener = listener;
    }


    private class CheckClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MediaItemLayout layout = (MediaItemLayout) v.getTag(R2.Id.media_item_check);
            BaseMedia media = (BaseMedia) v.getTag();
            if (listener != null) {
                listener.onItemClick(layout, media);
            }
        }
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it change the adapter's
     * selection.
     */
    public List<BaseMedia> getSelectedMedia() {
        return selectedMedia;
    }

    /**
     * Copies the given entries into the internal list, so later changes to the argument are not
     * reflected; a null argument is ignored and the current selection is kept.
     */
    public void setSelectedMedia(List<BaseMedia> selectedMedia) {
        if (selectedMedia != null) {
            this.selectedMedia.clear();
            this.selectedMedia.addAll(selectedMedia);
        }
    }

    public interface MediaItemListener {
        void onItemClick(View v, BaseMedia media);
    }
}
