/*
 * Maps headset media-button releases to call control. Play or pause answers a ringing audio or
 * video call and ends an active one. Previous and next lower or raise the volume. During an active
 * call they act on the voice-call stream, and otherwise on the ring stream. Only ACTION_UP acts,
 * so each press is handled once.
 */
package com.dordetia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

public class MediaButtonBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            DordetiaLog.i("MediaButtonBroadcastReceiver", "android.intent.action.MEDIA_BUTTON received!");
            // A broadcast without a key event is ignored.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (null != event) {
                int keyCode = event.getKeyCode();
                DordetiaLog.d("MediaButtonBroadcastReceiver", "keycode:" + keyCode);
                // The value logged as downtime is the event time, not the key's down time.
                long downtime = event.getEventTime();
                DordetiaLog.d("MediaButtonBroadcastReceiver", "downtime:" + downtime);
                int keyAction = event.getAction();
                DordetiaLog.d("MediaButtonBroadcastReceiver", "keyAction:" + keyAction);
                AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                // Both states are read once per event, before any action. A call answered below
                // does not change which branch the video check takes.
                State audioCallState = CallManager.getAudioCallState();
                State videoCallState = CallManager.getVideoCallState();
                switch (keyAction) {
                    case KeyEvent.ACTION_DOWN:
                        break;
                    case KeyEvent.ACTION_UP:
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                //语音监听、视频
                                if (audioCallState == State.INCOMING) {
                                    CmaSipPhoneHelper.getInstance().getSipPhoneImpl().takeCall();
                                } else if (audioCallState == State.IN_INCOMING_CALL || audioCallState == State.IN_OUTBOUND_CALL) {
                                    CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
                                }
                                if (videoCallState == State.IN_WAIT_PLAYER_VIDEO) {
                                    CmaSipPhoneHelper.getInstance().getSipPhoneImpl().takeVideoCall();
                                } else if (videoCallState == State.IN_PLAYER_VIDEO || videoCallState == State.OUT_PLAYER_VIDEO) {
                                    CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
                                }

                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                // Ring volume is the default. It changes to voice-call volume when
                                // either call is in one of the four active states.
                                int volumeDown = AudioManager.STREAM_RING;
                                if(audioCallState == State.IN_INCOMING_CALL
                                        || audioCallState == State.IN_OUTBOUND_CALL
                                        || videoCallState == State.IN_PLAYER_VIDEO
                                        || videoCallState == State.OUT_PLAYER_VIDEO){
                                    volumeDown = AudioManager.STREAM_VOICE_CALL;
                                }
                                if(mAudioManager != null){
                                    // FLAG_SHOW_UI shows the system volume panel for each step.
                                    mAudioManager.adjustStreamVolume(volumeDown, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                                }
                                break;
                            // Same stream choice as the previous key, but it raises the volume.
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                int volumeUp = AudioManager.STREAM_RING;
                                if(audioCallState == State.IN_INCOMING_CALL
                                        || audioCallState == State.IN_OUTBOUND_CALL
                                        || videoCallState == State.IN_PLAYER_VIDEO
                                        || videoCallState == State.OUT_PLAYER_VIDEO){
                                    volumeUp = AudioManager.STREAM_VOICE_CALL;
                                }
                                if(mAudioManager != null){
                                    mAudioManager.adjustStreamVolume(volumeUp, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                                }
                                break;
                        }
                        break;
                }
            }
        }
    }
}
