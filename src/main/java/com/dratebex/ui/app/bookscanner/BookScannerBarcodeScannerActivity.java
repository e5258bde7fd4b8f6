/*
 * Scans ISBN barcodes through the camera base class and opens BookScannerShowBookActivity, passing
 * the raw value as an extra under INTENT_KEY. A flag lets only the first detection through until
 * the screen resumes again, so one scan opens one book screen. The ad banner stays only in the
 * BOOKSCANNER flavor and the simulate button only in debug builds. In other builds these views are
 * removed from the layout.
 */
package com.dratebex.ui.app.bookscanner;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.vision.barcode.Barcode;
import com.dratebex.helpers.Barcodes;
import com.dratebex.infrastructure.Builds;
import com.dratebex.dratebex.R;
import com.dratebex.ui.components.camera.AbstractBarcodeScannerActivity;

/**
 * Activity to scan books using ISBN barcodes
 */
public class BookScannerBarcodeScannerActivity extends AbstractBarcodeScannerActivity {

    private static final String TAG = "BookScanner-scanner";
    /**
     * Set by the first detection and cleared in onResume, so coming back from the book screen
     * allows the next scan.
     */
    private boolean mIsScanned = false;

    public final static String INTENT_KEY = "IntentKEY-BookScannerBarcodeScannerActivity";
    private Button mSimulateScanActionBtn;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout and the preview and overlay fields are set before super.onCreate, so the
        // fields already hold their views when the base class's onCreate runs.
        setContentView(R.layout.activity_book_scanner_barcode_scanner);

        // Assign values to AbstractBarcodeScannerActivity fields
        mPreview = findViewById(R.id.bookScannerBarcodeScannerPreview);
        mGraphicOverlay = findViewById(R.id.bookScannerBarcodeScannerGraphicOverlay);

        super.onCreate(savedInstanceState);

        initViews();
        if (Builds.getFlavor() == Builds.Flavor.BOOKSCANNER)
            loadAd();
        else
            removeAdBanner();

        // Opens the onboarding screen on top of the scanner whenever BookScannerOnboardingActivity
        // reports that it should be shown.
        if (BookScannerOnboardingActivity.shouldShowOnboardingActivity(getApplicationContext()))
            startActivity(new Intent(getApplicationContext(), BookScannerOnboardingActivity.class));

    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsScanned = false;
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        // Detections after the first are ignored until onResume clears the flag.
        if (!mIsScanned) {
            mIsScanned = true;
            Log.d(TAG, "Scxanned bar code " + barcode.rawValue);
            showBookActivity(barcode.rawValue);
        }
    }

    private void initViews() {
        mAdView = findViewById(R.id.bookScannerAdView);

        mSimulateScanActionBtn = findViewById(R.id.bookScannerSimulateScanAction);
        mSimulateScanActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a fixed 13-digit value through the same path as a real scan, but it does
                // not set mIsScanned.
                showBookActivity("9788445071168");
            }
        });
        if (!Builds.isDebug())
            removeSimulateButton();
    }

    @Override
    protected int getBarcodeFormat() {
        // Restricts the detector to the formats returned by Barcodes.isbnBarcodeFormats.
        return Barcodes.isbnBarcodeFormats();
    }

    private void showBookActivity(String barcodeValue) {
        Intent intent = new Intent(getApplicationContext(), BookScannerShowBookActivity.class);
        intent.putExtra(INTENT_KEY, barcodeValue);
        startActivity(intent);
    }

    private void removeSimulateButton() {
        final ViewGroup parentView = (ViewGroup) mSimulateScanActionBtn.getParent();
        parentView.removeView(mSimulateScanActionBtn);
    }

    private void loadAd() {
        AdRequest.Builder builder = new AdRequest.Builder();

        if (Builds.isDebug()) {
            // Test devices are registered on the request only for debug builds.
            builder.addTestDevice("YOUR_TEST_DEVICE_ID_1");
            builder.addTestDevice("YOUR_TEST_DEVICE_ID_2");
        }

        AdRequest adRequest = builder.build();

        mAdView.loadAd(adRequest);
    }

    private void removeAdBanner() {
        final ViewGroup parentView = (ViewGroup) mAdView.getParent();
        // The banner is removed from its parent rather than hidden, so it takes up no space.
        parentView.removeView(mAdView);
    }

}
