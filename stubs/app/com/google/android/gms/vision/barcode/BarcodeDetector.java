/*
 * Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector, the camera's barcode reader.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

/**
 * Unlike the library's detector, which finds barcodes in camera frames, this stub finds none
 * itself, and setBarcodeFormats ignores its argument.
 */
public class BarcodeDetector extends Detector<Barcode> {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
