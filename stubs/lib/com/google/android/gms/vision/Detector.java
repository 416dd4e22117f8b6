// Stand-in for play-services-vision's Detector (com.google.android.gms.vision, not served), written from the app's calls.
package com.google.android.gms.vision;

import android.util.SparseArray;

/** Hands what was found in each camera frame to its processor. */
public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /**
     * One frame's results, as the camera's frame loop delivers them. There is no camera here, so
     * the items are the already decoded ones (a test hands in what the camera would see).
     */
    public void receiveFrame(SparseArray<T> items) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
