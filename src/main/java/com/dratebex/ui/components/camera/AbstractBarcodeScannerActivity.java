/*
 * onCreate builds a barcode detector for the subclass's format, wraps it in a CameraSource and
 * requests the camera permission when it is missing. The lifecycle then drives mPreview: start on
 * resume, stop on pause, release on destroy. Because onCreate never starts the camera, both the
 * first start and the start after a permission grant happen in the onResume that follows.
 */
package com.dratebex.ui.components.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.dratebex.infrastructure.LibroErrors;

import java.io.IOException;

/**
 * Base of the scanner screens. Subclasses set mPreview and mGraphicOverlay from their layout
 * before calling super.onCreate. The camera runs while the screen is resumed, and every detected
 * barcode of getBarcodeFormat() is passed to onBarcodeDetected on the main thread.
 */
public abstract class AbstractBarcodeScannerActivity extends AppCompatActivity {

    /**
     * Request code sent with the camera permission prompt. The grant is picked up by re-checking
     * the permission in onResume, not through a result callback.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 2;

    protected CameraSourcePreview mPreview;
    protected GraphicOverlay mGraphicOverlay;

    private CameraSource mCameraSource;

    protected abstract int getBarcodeFormat();

    public abstract void onBarcodeDetected(Barcode barcode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BarcodeDetector detector = new BarcodeDetector(getBarcodeFormat());
        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void receiveDetections(SparseArray<Barcode> barcodes) {
                // One frame can hold several barcodes, and each one becomes its own posted call. A
                // barcode that stays in view over several frames is therefore reported repeatedly.
                for (int i = 0; i < barcodes.size(); i++) {
                    // Copied to a final local so that the posted Runnable captures this barcode
                    // and not a later loop value.
                    final Barcode barcode = barcodes.valueAt(i);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onBarcodeDetected(barcode);
                        }
                    });
                }
            }
        });
        mCameraSource = new CameraSource(detector);

        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST);
        }
    }

    /**
     * The camera starts only with the CAMERA permission; after the permission dialog the screen
     * resumes again and starts it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasCameraPermission()) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                // A failed start is logged and shown to the user, and the screen stays open
                // without a camera.
                LibroErrors.logAndShow(this, e, "Could not start camera!");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPreview.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPreview.release();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }
}
