// Stand-in for the Mobile Vision barcode detector: decodes the picture with ZXing, reporting only the asked formats.
package com.google.android.gms.vision.barcode;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    private static final int[] FORMATS = {Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93, Barcode.CODABAR,
            Barcode.DATA_MATRIX, Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF, Barcode.QR_CODE, Barcode.UPC_A,
            Barcode.UPC_E, Barcode.PDF417, Barcode.AZTEC};
    private static final BarcodeFormat[] ZXING_FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    private final List<BarcodeFormat> mFormats = new ArrayList<>();

    /**
     * In Mobile Vision a mask of 0 (ALL_FORMATS) means every format, but here 0 selects none, so
     * every picture gives an empty result.
     */
    public BarcodeDetector(int barcodeFormats) {
        for (int i = 0; i < FORMATS.length; i++) {
            if ((barcodeFormats & FORMATS[i]) != 0) {
                mFormats.add(ZXING_FORMATS[i]);
            }
        }
    }

    @Override
    public SparseArray<Barcode> detect(Bitmap picture) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, mFormats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            if (mFormats.contains(result.getBarcodeFormat())) {
                Barcode barcode = new Barcode();
                barcode.rawValue = result.getText();
                // At most one barcode per picture, always under key 0, whereas Mobile Vision can
                // report several in one frame.
                barcodes.append(0, barcode);
            }
        } catch (ReaderException e) {
            // No barcode of the asked formats in the picture.
        }
        return barcodes;
    }
}
