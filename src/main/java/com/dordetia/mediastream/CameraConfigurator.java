package com.dordetia.mediastream;

import android.hardware.Camera;

import java.util.List;

/**
 * Applies the video camera defaults (continuous-video focus, else infinity; automatic
 * antibanding) and remembers whether the last configured camera lets its focus mode be changed.
 */
public class CameraConfigurator {
    private static boolean focusModeSupported = false;

    public static boolean isFocusModeSupported() {
        return focusModeSupported;
    }

    public static void configure(Camera camera, Camera.Parameters parameters) {
        if (camera == null || parameters == null) {
            return;
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        focusModeSupported = focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            }
        }
        List<String> antibanding = parameters.getSupportedAntibanding();
        if (antibanding != null && antibanding.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // the camera refused the defaults; it keeps its own settings
        }
    }
}
