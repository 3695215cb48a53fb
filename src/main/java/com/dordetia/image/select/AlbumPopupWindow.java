/*
 * Shows the album list in a focusable popup. Each row shows the album's name, its entry count and
 * a cover taken from its first entry, and a tap passes the matching AlbumEntity to the registered
 * AlbumSelectListener. The base constructor calls initViews before initData, so the adapter is
 * bound before the click handler is attached.
 */
package com.dordetia.image.select;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import com.dordetia.jsoa.R2;

/**
 * description: 文件夹PopupWindow
 */
public class AlbumPopupWindow extends BasePopupWindow<AlbumEntity> {

    private AlbumSelectListener listener;

    @Override
    protected void setupArgs(Object... args) {

    }

    public AlbumPopupWindow(int width, int height, List<AlbumEntity> datas, View anchorView) {
        // The argument order differs from the base class, which takes the view first, and
        // focusable is fixed to true.
        super(anchorView, width, height, true, datas);
    }

    public interface AlbumSelectListener {
        void onAlbumSelected(AlbumEntity albumEntity);
    }

    @Override
    public void initViews() {
        listView = (ListView) findView(R2.Id.id_popupwindow_list_dir);
        listView.setAdapter(new CommonAdapter<AlbumEntity>(context, items, R2.Layout.popupwindow_list_dir_item) {
            @Override
            public void convert(ViewHolder vh, AlbumEntity item) {
                vh.setText(R2.Id.id_dir_item_name, item.displayName);
                // Count and cover are set for every row. The cover is the first entry's path, or
                // the placeholder for an empty album.
                if (item.mediaList.size() > 0) {
                    vh.setText(R2.Id.id_dir_item_count, item.mediaList.size() + "张");
                    vh.loadImage(R2.Id.id_dir_item_image, R2.Drawable.pictures_no, item.mediaList.get(0).getPath());
                } else {
                    vh.setText(R2.Id.id_dir_item_count, "0张");
                    vh.loadImage(R2.Id.id_dir_item_image, R2.Drawable.pictures_no, "");
                }
            }
        });
    }

    /**
     * This may be called after construction, because the click handler reads the field on each tap
     * rather than when initData runs.
     */
    public void setListener(AlbumSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position indexes the same items list the adapter draws its rows from, so
                    // the tapped row and the entity passed on always match.
                    listener.onAlbumSelected(items.get(position));
                }
            }
        });
    }

    @Override
    public void initListeners() {

    }

    /**
     * The field has no initializer, so the value that initViews assigns during the base
     * constructor is not overwritten when this class's field initializers run afterward.
     */
    private ListView listView;

}
