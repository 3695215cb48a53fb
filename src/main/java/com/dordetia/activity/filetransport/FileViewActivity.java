/*
 * Hosts the file picker. It sets a title-less layout, creates a FileBrowser bound to itself,
 * routes the Back key to the browser's one-level-up navigation and unbinds the browser's service
 * when destroyed.
 */
package com.dordetia.activity.filetransport;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;

/**
 * 文件传输主界面
 *
 */
public class FileViewActivity extends BaseActivity {
    /**
     * 文件浏览组件
     */
    private FileBrowser fileBrowser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For not title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be in place before FileBrowser is constructed, because its constructor
        // looks up the list and path views in it.
        setContentView(R.layout.dordetia_file_transport);
        fileBrowser = new FileBrowser(this);
    }

    @Override
    protected void onDestroy() {
        if (fileBrowser != null) {
            fileBrowser.doUnbindService();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back is consumed here, so the activity closes only when goUp reaches the root and
        // finishes it.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            fileBrowser.goUp();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
