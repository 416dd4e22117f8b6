// Stand-in for play-services-vision's BarcodeDetector (com.google.android.gms.vision.barcode, not served), written from the app's calls.
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

/** Detector of barcodes; ScanQrcodeActivity asks for ALL_FORMATS. */
public class BarcodeDetector extends Detector<Barcode> {
    private BarcodeDetector() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /** Decoded items come in ready-made, so every format is accepted. */
        public Builder setBarcodeFormats(int format) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
