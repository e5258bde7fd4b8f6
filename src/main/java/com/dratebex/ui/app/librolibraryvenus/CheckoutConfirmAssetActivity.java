/*
 * Second scanning step of checkout: scans an ISBN barcode and forwards the scanned value, together
 * with the entity document received from the previous screen, to CheckoutFinalizeActivity. The
 * isScanned flag lets only the first detection lead onward. Debug builds also keep a button that
 * simulates a scan with a fixed ISBN.
 */
package com.dratebex.ui.app.librolibraryvenus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.vision.barcode.Barcode;
import com.dratebex.data.firestore.EntityDocument;
import com.dratebex.helpers.Barcodes;
import com.dratebex.infrastructure.Builds;
import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.dratebex.R;
import com.dratebex.ui.components.camera.AbstractBarcodeScannerActivity;

public class CheckoutConfirmAssetActivity extends AbstractBarcodeScannerActivity {

    /**
     * Extra key for the EntityDocument that CheckoutConfirmEntityActivity passes in.
     */
    public final static String INTENT_KEY = "IntentKEY-" + CheckoutConfirmAssetActivity.class.getSimpleName();

    private Button mSimulateScanActionBtn;

    /**
     * Set on the first detection and never reset, so later detections are dropped for the life of
     * this activity.
     */
    private boolean isScanned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the base class's mPreview and mGraphicOverlay fields are filled before
        // super.onCreate is called; keep this order when changing the setup.
        setContentView(R.layout.activity_checkout_confirm_asset);

        mPreview = findViewById(R.id.checkoutConfirmAssetSurfaceView);
        mGraphicOverlay = findViewById(R.id.checkoutConfirmAssetGraphicOverlay);

        super.onCreate(savedInstanceState);

        initViews();

        LibroAnalytics.getInstance().traceActivityCreated(this);
    }

    private void initViews() {
        mSimulateScanActionBtn = findViewById(R.id.libro_library_venus_barcode_scanner_debug_button);
        mSimulateScanActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The simulated scan goes straight on without setting isScanned.
                showFinalizeCheckoutActivity("9788445071168");
            }
        });

        // Outside debug builds the button is removed from its parent, so it is gone from the
        // layout entirely.
        if (!Builds.isDebug()) {
            // remove button
            ((ViewGroup) mSimulateScanActionBtn.getParent()).removeView(mSimulateScanActionBtn);
        }
    }

    @Override
    protected int getBarcodeFormat() {
        // Limits detection to the ISBN formats listed by the Barcodes helper.
        return Barcodes.isbnBarcodeFormats();
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        // if barcode detection is too fast or slow, multiple threads might show the finalize checkouts activity
        // therefore its guaranteed via filter that the event occurs only once
        synchronized (this) {
            if (isScanned == false) {
                isScanned = true;
                showFinalizeCheckoutActivity(barcode.rawValue);
            }
        }
    }

    private void showFinalizeCheckoutActivity(String isbn) {
        // The entity extra is read only when forwarding; if it is missing, null is passed on to
        // the finalize screen.
        EntityDocument entityDocument = getIntent().getParcelableExtra(CheckoutConfirmAssetActivity.INTENT_KEY);

        Intent finalizeIntent = new Intent(getApplicationContext(), CheckoutFinalizeActivity.class);
        finalizeIntent.putExtra(CheckoutFinalizeActivity.INTENT_KEY_ISBN, isbn);
        finalizeIntent.putExtra(CheckoutFinalizeActivity.INTENT_KEY_ENTITY_DOCUMENT, entityDocument);
        startActivity(finalizeIntent);
        // Finishing here means back from the finalize screen skips this scanner.
        finish();
    }
}
