/*
 * Estimates free space on external storage as available blocks times block size, divided by 1,000
 * × 1,500. For example, 3,000,000,000 free bytes gives 2000. Any exception gives 0.
 */
package com.dordetia.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {
    public static int getFreeSpaceMb() {
        int ret;
        try {
            String sdcard = Environment.getExternalStorageDirectory().toString();
            StatFs statFs = new StatFs(sdcard);
            long blockSize = statFs.getBlockSize();//文件系统中每个存储区块的大小
            float freeBytes = (float) statFs.getAvailableBlocks()*blockSize;//可使用的存储容量
            ret=(int)(freeBytes / (1000 * 1500));
        } catch (Exception ex) {
            ret=0;
        }
        return ret;
    }
}
