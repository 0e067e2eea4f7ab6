/*
 * Stand-in for com.google.android.gms.vision.barcode.Barcode, one code that the camera's barcode
 * reader found.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;

    public String displayValue;
}
