/*
 * Decides whether the active SIP call's audio uses the speakerphone or is handed to Bluetooth. The
 * static routing methods pick the stream by priority: group call first, then video, then single
 * call. They derive the speaker flag from that stream and from global flags in JsoaGlobalVar and
 * SipVideoDataModel. refreshSpeakerRoute applies the flag directly. applySpeakerRoute and its
 * callers go through routeAudioWithDelay, which defers to Bluetooth when BluetoothManagerControl
 * reports a connected headset. The instance holds the system AudioManager and notifies
 * AudioRouteListeners.
 */
package com.dordetia.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.media.AudioCall;
import com.dordetia.videoclient.SipVideoDataModel;

import java.util.ArrayList;
import java.util.List;

public class PhoneAudioManager {
    private static String TAG = "PhoneAudioManager";
    private Context context;
    private AudioManager audioManager;
    private static List<AudioRouteListener> listeners = new ArrayList<AudioRouteListener>();
    private static PhoneAudioManager instance;

    /**
     * Creates the instance lazily without locking. The first caller's context is kept, and later
     * context arguments are ignored.
     */
    public static PhoneAudioManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneAudioManager(context);
        }
        return instance;
    }

    private PhoneAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) this.context
                .getSystemService(Context.AUDIO_SERVICE);
        instance = this;
    }

    public void release() {
    }

    /**
     * Passes the same route to every listener in the static list, in list order.
     */
    public void notifyListeners(AudioRouteListener.AudioRoute audioRoute) {
        for (AudioRouteListener listener : listeners) {
            listener.setAudioRoute(audioRoute);
        }
    }

    /**
     * Group calls always use the speaker. Video and single calls use it if the stream already has
     * it on or the matching global flag is set. A headset flag overrides all of these to false and
     * first calls BluetoothManagerControl.startDiscovery. With no active call, no stream is
     * changed.
     */
    public static void refreshSpeakerRoute() {
        AudioCall audioCall = null;
        boolean isSpeaker = false;

        if (CallManager.isGroupCallActive()) {

            audioCall = SipSessionController.getInstance().getTertiaryMediaStream();
            isSpeaker = true;

        } else if (CallManager.isVideoActive()) {

            audioCall = SipSessionController.getInstance().getSecondaryMediaStream();
            isSpeaker = audioCall.isSpeakerOn()
                    || SipVideoDataModel.getInstance().isOpenSpeakerForVideo;

        } else if (CallManager.isSingleCallActive()) {

            audioCall = SipSessionController.getInstance().getPrimaryMediaStream();
            isSpeaker = audioCall.isSpeakerOn() || JsoaGlobalVar.isOpenSpeakerForAudio;

        } else {
            isSpeaker = false;
        }

        if (JsoaGlobalVar.isHeadset) {
            BluetoothManagerControl.startDiscovery(SipSessionController.getInstance().getContext());
            isSpeaker = false;
        }

        if (audioCall != null) {
            audioCall.setSpeakerphone(isSpeaker);
        }

    }

    /**
     * Makes the same stream and flag choice as refreshSpeakerRoute, but without the headset
     * override. The result goes through routeAudioWithDelay, so Bluetooth takes precedence when
     * connected.
     */
    private static void applySpeakerRoute() {
        AudioCall audioCall = null;
        boolean isSpeaker = false;
        if (CallManager.isGroupCallActive()) {
            audioCall = SipSessionController.getInstance().getTertiaryMediaStream();

            isSpeaker = true;
        } else if (CallManager.isVideoActive()) {
            audioCall = SipSessionController.getInstance().getSecondaryMediaStream();
            isSpeaker = audioCall.isSpeakerOn()
                    || SipVideoDataModel.getInstance().isOpenSpeakerForVideo;
        } else if (CallManager.isSingleCallActive()) {
            audioCall = SipSessionController.getInstance().getPrimaryMediaStream();
            isSpeaker = audioCall.isSpeakerOn() || JsoaGlobalVar.isOpenSpeakerForAudio;
        }

        if (audioCall != null) {
            PhoneAudioManager.routeAudioWithDelay(SipSessionController.getInstance().getContext(),
                    SipSessionController.getInstance().getMainHandler(), audioCall, isSpeaker);
        }
    }

    /**
     * Does nothing while a headset is flagged. Otherwise it re-applies the route 1.5 s later on
     * the main handler, reading call state when the runnable runs, not when it is posted.
     */
    public static void scheduleRouteUpdate() {
        if (JsoaGlobalVar.isHeadset) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                applySpeakerRoute();
            }
        };
        SipSessionController.getInstance().getMainHandler().postDelayed(runnable, 1500);
    }

    public static void applyRouteNow() {
        applySpeakerRoute();
    }

    public static void resetCallRoute() {
        // With no active calls the route is left alone.
        if (CallManager.getCallNumber() == 0) {
            return;
        }

        // Then forces the speaker off on the highest-priority active stream.
        BluetoothManagerControl.startDiscovery(SipSessionController.getInstance().getContext());
        if (CallManager.isGroupCallActive()) {
            SipSessionController.getInstance().getTertiaryMediaStream().setSpeakerphone(false);
        } else if (CallManager.isVideoActive()) {
            SipSessionController.getInstance().getSecondaryMediaStream().setSpeakerphone(false);
        } else if (CallManager.isSingleCallActive()) {
            SipSessionController.getInstance().getPrimaryMediaStream().setSpeakerphone(false);
        }
    }

    /**
     * Shorthand that always requests the speaker on.
     */
    public static void routeAudio(final Context context,
                                  final Handler handler, final AudioCall stream) {
        routeAudioWithDelay(context, handler, stream, true);
    }


    public static void routeAudioWithDelay(final Context context,
                                           final Handler handler, final AudioCall stream, final boolean isSpeakerOn) {
        // When a headset is connected, the stream and speaker flag are ignored. isEnabled is
        // posted after 1 ms and again 500 ms later, and its result is not used. Otherwise a
        // non-null stream gets the requested speaker state.
        if (BluetoothManagerControl.isConnected(context)) {
            Runnable r = new Runnable() {
                public void run() {
                    BluetoothManagerControl.isEnabled(context);
                    Runnable r2 = new Runnable() {
                        public void run() {
                            BluetoothManagerControl.isEnabled(context);
                        }
                    };
                    handler.postDelayed(r2, 500);
                }
            };
            handler.postDelayed(r, 1);
        } else {
            if (stream != null) {
                stream.setSpeakerphone(isSpeakerOn);
            }
        }
    }
}
