/*
 * Keeps the MP4 output path, which starts empty and is rebuilt only when check is called with
 * force true; the plain check() never changes it and returns false.
 */
package com.serenegiant.rencoder;

import android.os.Environment;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.serenegiant.utils.FileUtils;

public class OutputPathManager {

    private String path = "";

    public boolean check() {
        return check(false);
    }

    /**
     * Returns true only when force is set, since that is the only branch that rebuilds the path.
     */
    public boolean check(boolean force) {
        boolean hasChanged = false;
        if (force) {
            path = buildFilePath();
            hasChanged = true;
        }
        return hasChanged;
    }

    public String getPath() {
        return path;
    }

    private String buildFilePath() {
        try {
            // encrypted recordings get an extra "secret.mp4" suffix on the file name
            String encryptFlag = CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isEncrypt", true)? "secret.mp4" : "";
            // When the preference is true, which is also its default when unset, the name ends
            // ".mp4" followed by "secret.mp4".
            return FileUtils.getCaptureFile(Environment.DIRECTORY_MOVIES, ".mp4").toString() + encryptFlag;
        } catch (final NullPointerException e) {
            throw new RuntimeException("This app has no permission of writing external storage");
        }
    }
}
