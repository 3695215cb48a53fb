/*
 * Sends the same two initial codes to SipVideoService as ActivityMessageRouter, but code 20 before
 * code 6, and removes its own handler field from the service.
 */
package com.dordetia.mediastream;

import android.os.Handler;
import android.os.Message;

import com.dordetia.videoclient.SipVideoService;

public class VideoHandlerRegistrar {
    private Handler handler;
	
	// 向SipVideoService发送消息
    public void sendInitMessages() {
    	Message msg2 = Message.obtain(null, 20);
    	SipVideoService.instance.sendMessageToSelf(msg2);
		
    	Message msg1 = Message.obtain(null, 6);
		SipVideoService.instance.sendMessageToSelf(msg1);
	}
    
	// 注销handler
	public void unregisterHandler() {
    	SipVideoService.instance.removeClientHandler(handler);
	}
}
