// Stand-in for play-services-vision's CameraSource (com.google.android.gms.vision, not served), written from the app's calls.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Camera preview feeding a detector. There is no camera here: start only marks the source as
 * running; a test hands decoded frames to getDetector().receiveFrame, as the frame loop would.
 */
public class CameraSource {
    private final Detector<?> detector;
    private boolean started;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (surfaceHolder == null) throw new IOException("No preview surface");
        started = true;
        return this;
    }

    public void stop() {
        started = false;
    }

    public void release() {
        stop();
    }

    public boolean isStarted() {
        return started;
    }

    public Detector<?> getDetector() {
        return detector;
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /** Preview size and focus only matter to a real camera. */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
