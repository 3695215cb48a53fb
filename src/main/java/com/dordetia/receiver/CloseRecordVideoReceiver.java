/*
 * Handles the CloseRecordVideo action. On CMS_T1_V2 builds it turns off the laser light, and it
 * starts the video upload service when the device is online and uploading is enabled.
 */
package com.dordetia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordetia.customization.common.HeadPiece_Utils.LaserLight;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.CommonUtil;

public class CloseRecordVideoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.dordetia.jsoa.CloseRecordVideo".equals(action)) {
            if(Version.display().contains("CMS_T1_V2")){
                // The light is closed unless isLaserLight is explicitly false, because it defaults
                // to true.
                if(CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isLaserLight",true)){
                    LaserLight.getInstance().close();
                }
            }
            //判断是否有网络以及是否上传供认视频
            if(AppUtil.isOnline() && CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isUploadVideo",false)){
                CommonUtil.startVideoUpLoadServer(CmaSipPhoneHelper.getInstance().getContext());
            }
        }

    }

}
