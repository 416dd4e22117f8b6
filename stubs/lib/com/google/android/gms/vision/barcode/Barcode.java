// Stand-in for play-services-vision's Barcode (com.google.android.gms.vision.barcode, not served), written from the app's calls.
package com.google.android.gms.vision.barcode;

/** One decoded barcode: its text, and the e-mail it holds when it encodes one. */
public class Barcode {
    public static final int ALL_FORMATS = 0;

    public String displayValue;
    public Email email;

    public static class Email {
        public String address;
    }
}
