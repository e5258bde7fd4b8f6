package com.dratebex.helpers;

/**
 * Helpers for barcode processing.
 */
public final class Barcodes {

    /**
     * The bit mask of formats to use when scanning barcodes that are typically associated with
     * ISBN numbers.
     */
    public static int isbnBarcodeFormats() {
        // One precombined mask in which each set bit selects a format; edit it as a whole.
        return 7935;
    }
}
