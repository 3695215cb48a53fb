/*
 * Shows device media in a grid, lets the user tick items up to a limit, and returns the ticked
 * items to the caller as a parcelable list under "com.dordetia.jsoa.selected_media". onCreate
 * reads the limit from the intent and wires the views, then loadMedia starts a background thread
 * that loads albums through MediaLoader. That thread reports back through the handler, which
 * builds the first adapter and the album popup on the main thread. Picking an album in the popup
 * swaps in a new adapter, and each tick or untick goes through MediaSelectListener, which enforces
 * maxSelect and refreshes the commit button.
 */
package com.dordetia.image.select;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.jsoa.R2;
import com.dordetia.utils.FileOpenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks images, videos or audio from the loaded albums and returns the chosen items to the caller
 * under the key "com.dordetia.jsoa.selected_media". No more than maxSelect items can be chosen.
 */
public class GridViewSelectActivity extends Activity implements View.OnClickListener, AlbumPopupWindow.AlbumSelectListener {
    private GridView gridView;
    private MediaAdapter adapter;
    /**
     * Written by the loader thread and read on the main thread once message 0 arrives; index 0 is
     * treated as the combined album that is shown first.
     */
    List<AlbumEntity> albums;
    private MediaLoader mediaLoader;
    private MediaClickListener mediaClickListener;
    private MediaSelectListener mediaSelectListener;
    // 是否允许选择（否则隐藏提交按钮）
    private boolean isSelectPic;
    private ProgressDialog progressDialog;

    private RelativeLayout bottomLayout;
    private TextView chooseDirText;
    private TextView totalCountText;
    private TextView pageTitleText;
    private Button commitButton;
    private Button backButton;

    /**
     * Stays null until a load succeeds, so the bottom bar click checks it before showing it.
     */
    private AlbumPopupWindow dirPopup;
    private int screenHeight;
    /**
     * Upper limit on ticked items; readIntentExtras narrows it from the default 9.
     */
    private int maxSelect = 9;
    /**
     * Selection read from saved state. It is kept here because the adapter does not exist yet when
     * onCreate runs, so refreshGrid applies it once the grid is built.
     */
    private List<BaseMedia> restoredSelection;
    /**
     * Set in onDestroy so that a load result arriving after teardown touches no views.
     */
    private boolean destroyed;

    // 媒体加载结果：0 成功，1 无媒体
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages come from the loader thread: 0 means the first album has items, and 1 means
            // nothing was found, in which case the screen closes.
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (progressDialog != null) {
                        // 关闭对话框
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                    refreshGrid();
                    createDirPopup();
                    break;
                case 1:
                    if (progressDialog != null) {
                        // 关闭对话框
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                    Toast.makeText(getApplicationContext(), R2.String.image_gallery_NoImageView_text,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        };
    };

    /**
     * Builds the first adapter over album 0 and applies any restored selection before attaching
     * it, so restored ticks show on the first draw; the count label gets the suffix 张, e.g. 120
     * items show "120张".
     */
    private void refreshGrid(){
        if (albums.get(0).mediaList.size() == 0) {
            Toast.makeText(getApplicationContext(), "没扫描到图片", Toast.LENGTH_SHORT).show();
        } else {
            adapter = new MediaAdapter(this, albums.get(0).mediaList, R2.Layout.layout_media_gridview_item, isSelectPic);
            adapter.setItemClickListener(mediaClickListener);
            adapter.setListener(mediaSelectListener);
            if (restoredSelection != null) {
                adapter.setSelectedMedia(restoredSelection);
            }
            gridView.setAdapter(adapter);
            totalCountText.setText(albums.get(0).mediaList.size() + "张");
        }
    }

    private void createDirPopup() {
        // The popup takes the full width and 70 percent of the screen height, e.g. a 1920 px
        // screen gives (int)(1920 * 0.7) = 1344 px.
        dirPopup = new AlbumPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (screenHeight * 0.7),
                albums,
                LayoutInflater.from(getApplicationContext())
                        .inflate(R2.Layout.popupwindow_list_dir, null));

        dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() { // popupWindow隐藏时恢复屏幕正常透明度
                // Undoes the 0.3 dimming set when the popup opens; this also runs when
                // updateAlbumView dismisses the popup.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        // 设置选择dir的监听
        dirPopup.setListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // setContentView comes after requestWindowFeature because the platform rejects window
        // features requested once content is set.
        setContentView(R2.Layout.activity_gridview_select);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Kept for createDirPopup, which sizes the popup from it.
        screenHeight = outMetrics.heightPixels;

        // Order matters: the extras set isSelectPic and maxSelect before anything uses them, and
        // findViews must run before initListeners and showMedia touch the views.
        readIntentExtras();
        findViews();
        initListeners();
        showMedia(restoreSelection(savedInstanceState));
        // With selection off the commit button is hidden, which removes the only route to
        // finishWithResult.
        if (!isSelectPic) {
            commitButton.setVisibility(View.GONE);
        }
    }

    private void loadMedia() {
        // 1.判断Sdcard是否存在
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        // 加载进度条
        progressDialog = ProgressDialog.show(this, null, "正在加载...");

        // 初始化图片加载器
        mediaLoader = new MediaLoader(this);

        // 2.加载图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                albums = mediaLoader.loadAlbums(getContentResolver());
                if (albums.size() > 0 && albums.get(0).mediaList.size() > 0) {
                    // Sorts the first album in place before the main thread sees it. compareMedia
                    // compares m2 to m1, which reverses the ids' natural order so larger ids come
                    // first; it returns -1 when either id is null.
                    Collections.sort(albums.get(0).mediaList, new Comparator() {
                        @Override
                        public int compare(Object o, Object o2) {
                            return compareMedia((BaseMedia)o, (BaseMedia)o2);
                        }
                        // 按 id 倒序排列
                        public int compareMedia(BaseMedia m1, BaseMedia m2) {
                            int ret = 0;
                            try {
                                if (m2.getId() != null && m1.getId() != null) {
                                    ret = m2.getId().compareTo(m1.getId());
                                } else {
                                    ret = -1;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return ret;
                        }
                    });
                    // Posting only after sorting ensures refreshGrid sees the final order.
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    private void initListeners() {
        commitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

        // 监听操作
        mediaClickListener = new MediaClickListener();
        // Both listeners are created once and reused by every adapter built in refreshGrid and
        // updateAlbumView.
        mediaSelectListener = new MediaSelectListener();
    }

    private void readIntentExtras() {
        isSelectPic = getIntent().getBooleanExtra("isSelectPic", true);
        int nowLength = getIntent().getIntExtra("nowLength", 0);
        // With nowLength items already held, the limit becomes 9 minus nowLength when nowLength is
        // at most 9 and otherwise stays 9; e.g. nowLength 3 gives 6, 9 gives 0 and 12 gives 9.
        maxSelect = nowLength > maxSelect ? maxSelect : (maxSelect - nowLength);
    }

    private void findViews() {
        gridView = findViewById(R2.Id.id_gridView);
        pageTitleText = findViewById(R2.Id.page_title);
        chooseDirText = findViewById(R2.Id.id_choose_dir);
        totalCountText = findViewById(R2.Id.id_total_count);
        bottomLayout = findViewById(R2.Id.id_bottom_ly);
        commitButton = findViewById(R2.Id.id_selectCommit_btn);
        backButton = findViewById(R2.Id.id_selectPic_back);
    }

    @Override
    public void onAlbumSelected(AlbumEntity album) {
        List<BaseMedia> list;
        String albumText = "";

        // Albums are told apart by display name. The two localized "all" names and the literal
        // 所有音频 pick the combined lists, and any other name is queried by its bucketId.
        if (album.displayName.equals(getString(R2.String.all_images_videos))) {
            // The combined album reuses the sorted list already loaded instead of querying again.
            adapter = new MediaAdapter(this, albums.get(0).mediaList, R2.Layout.layout_media_gridview_item, isSelectPic);
            albumText = albums.get(0).mediaList.size() + "";
            updateAlbumView(adapter, albumText, album.displayName);
        } else if (album.displayName.equals(getString(R2.String.all_videos))) {
            list = mediaLoader.queryVideos(getContentResolver(), 0);
            adapter = new MediaAdapter(this, list, R2.Layout.layout_media_gridview_item, isSelectPic);
            albumText = list.size() + "";
            updateAlbumView(adapter, albumText, album.displayName);
        } else if (album.displayName.equals("所有音频")) {
            list = mediaLoader.queryAudios(getContentResolver(), 0);
            adapter = new MediaAdapter(this, list, R2.Layout.layout_media_gridview_item, isSelectPic);
            albumText = list.size() + "";
            updateAlbumView(adapter, albumText, album.displayName);
        } else {
            list = mediaLoader.queryImagesOfBucket(getContentResolver(), 0, album.bucketId);
            adapter = new MediaAdapter(this, list, R2.Layout.layout_media_gridview_item, isSelectPic);
            albumText = list.size() + "";
            updateAlbumView(adapter, albumText, album.displayName);
        }
    }

    private void updateAlbumView(MediaAdapter adapter, String albumText, String dirName) {
        adapter.setItemClickListener(mediaClickListener);
        adapter.setListener(mediaSelectListener);
        gridView.setAdapter(adapter);
        pageTitleText.setText(dirName);
        chooseDirText.setText(dirName);
        totalCountText.setText(albumText + "张");

        // Dismissing runs the listener set in createDirPopup, which restores full window alpha.
        dirPopup.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R2.Id.id_bottom_ly) {        // 切换相簿弹窗
            // Ignored until a load succeeds and createDirPopup has run.
            if (dirPopup == null) {
                return;
            }
            dirPopup.setAnimationStyle(R2.Style.anim_popup_dir);
            dirPopup.showAsDropDown(bottomLayout, 0, 0);

            // 设置弹窗时候透明度
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the window behind the popup; the dismiss listener resets it to 1.0.
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
        } else if (id == R2.Id.id_selectCommit_btn) {
            // Returns whatever the current adapter reports as selected.
            finishWithResult(adapter.getSelectedMedia());
        } else if (id == R2.Id.id_selectPic_back) {
            finish();
        }
    }

    private void onSelectionChanged(List<BaseMedia> medias) {
        updateCommitButton(medias);
    }

    private void updateCommitButton(List<BaseMedia> medias) {
        if (commitButton == null || medias == null) {
            return;
        }
        // Enabled only for 1 to maxSelect items. For example, 3 picked with maxSelect 6 shows the
        // send format filled with "3" and "6", while 0 picked shows the plain send label on the
        // alpha colour.
        boolean canClick = medias.size() > 0
                && medias.size() <= maxSelect;
        commitButton.setEnabled(canClick);
        commitButton.setText(canClick ?
                getString(R2.String.media_image_select_send_fmt, String.valueOf(medias.size()), String.valueOf(maxSelect)) :
                getString(R2.String.send));
        if (canClick) {
            commitButton.setBackgroundResource(R2.Drawable.divider);
        } else {
            commitButton.setBackgroundResource(R2.Color.media_colorPrimaryAlpha);
        }
    }

    private void showMedia(List<BaseMedia> selection) {
        // Stored before loading starts. The adapter is normally still null at this point because
        // loading finishes on another thread, so the restore really happens in refreshGrid.
        restoredSelection = selection;
        loadMedia();
        if (adapter != null) {
            adapter.setSelectedMedia(selection);
        }
    }

    private ArrayList<BaseMedia> restoreSelection(Bundle savedInstanceState) {
        ArrayList<BaseMedia> selection = null;
        if (savedInstanceState != null) {
            selection = savedInstanceState.getParcelableArrayList("com.dordetia.jsoa.selected_media");
        }
        return selection;
    }

    private void finishWithResult(List<BaseMedia> medias) {
        Intent intent = new Intent();
        // The cast requires the list to be an ArrayList at runtime; restoreSelection reads the
        // same key from saved state.
        intent.putParcelableArrayListExtra("com.dordetia.jsoa.selected_media", (ArrayList) medias);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The flag is set and pending messages are removed before the views go away, so a late
        // result from the loader thread is dropped instead of reaching a finished activity.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // 释放
        if (mediaLoader != null) {
            mediaLoader.reset();
        }
    }

    /**
     * 点击打开文件预览
     */
    private class MediaClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reads the item stored on the cell under the media_layout tag key and opens it with
            // the viewer for its type; any other type does nothing.
            BaseMedia media = (BaseMedia) v.getTag(R2.Id.media_layout);
            if (media.getType() == BaseMedia.MediaType.IMAGE) {
                FileOpenUtil.openFile("picture", media.getPath(), v.getContext(), null);
            } else if (media.getType() == BaseMedia.MediaType.VIDEO) {
                FileOpenUtil.playVideoFile(v.getContext(), media.getPath());
            } else if (media.getType() == BaseMedia.MediaType.AUDIO) {
                FileOpenUtil.openFile("audio", media.getPath(), v.getContext(), null);
            }
        }
    }

    /**
     * 选择和反选
     */
    private class MediaSelectListener implements MediaAdapter.MediaItemListener {

        @Override
        public void onItemClick(View itemView, BaseMedia item) {
            // The new state is the inverse of the item's flag. A tick past maxSelect shows a toast
            // and returns before the flag or the check mark changes, e.g. with maxSelect 6 the
            // seventh tick is refused.
            boolean isCheck = !item.isSelected();
            MediaItemLayout itemLayout = (MediaItemLayout) itemView;
            List<BaseMedia> selectedMediaList = adapter.getSelectedMedia();

            if (isCheck) { // 选中
                if (selectedMediaList.size() >= maxSelect) {
                    String tip = getString(R2.String.media_too_many_picture_fmt, maxSelect);
                    Toast.makeText(itemLayout.getContext().getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                // contains keeps the same item from being added twice, which would inflate the
                // count checked against maxSelect.
                if (!selectedMediaList.contains(item)) {
                    selectedMediaList.add(item);
                }
            } else {
                if (selectedMediaList.size() >= 1 && selectedMediaList.contains(item)) {
                    selectedMediaList.remove(item);
                }
            }
            // The item flag and the check view are updated together so the model and the visible
            // mark agree.
            item.setSelected(isCheck);
            itemLayout.setChecked(isCheck);

            // Refreshes the commit button with the new count.
            onSelectionChanged(selectedMediaList);
        }

    }
}
