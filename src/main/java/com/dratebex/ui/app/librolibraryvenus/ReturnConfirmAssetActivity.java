/*
 * First screen of the return scanning flow after the entity: a camera barcode scanner limited to
 * ISBN formats. It receives the asset and the entity from ReturnConfirmEntityActivity as intent
 * extras. It checks that the scanned book matches the asset's stored ISBN. On a match it forwards
 * both documents to ReturnFinalizeActivity and closes; on a mismatch it shows a toast and keeps
 * scanning.
 */
package com.dratebex.ui.app.librolibraryvenus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.common.base.Preconditions;
import com.dratebex.data.firestore.AssetDocument;
import com.dratebex.data.firestore.EntityDocument;
import com.dratebex.helpers.Barcodes;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.Builds;
import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.dratebex.R;
import com.dratebex.ui.components.camera.AbstractBarcodeScannerActivity;

public class ReturnConfirmAssetActivity extends AbstractBarcodeScannerActivity {

    /**
     * Intent extra keys for the AssetDocument and EntityDocument parcels.
     */
    public static String INTENT_KEY_ASSET = "ReturnConfirmAssetActivity.asset";
    public static String INTENT_KEY_ENTITY = "ReturnConfirmAssetActivity.entity";

    /**
     * Guards onBarcodeDetected so a match is acted on once; it is cleared again after a wrong
     * book.
     */
    private boolean isScanned = false;
    private AssetDocument mAssetDocument;
    private EntityDocument mEntityDocument;

    private Button mSimulateReturnDebugButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the mPreview and mGraphicOverlay fields are set before super.onCreate, so
        // they are already in place when the base scanner class's onCreate runs.
        setContentView(R.layout.activity_return_confirm_asset);

        mPreview = findViewById(R.id.returnConfirmAssetSurfaceView);
        mGraphicOverlay = findViewById(R.id.returnConfirmAssetGraphicOverlay);

        super.onCreate(savedInstanceState);

        initViews();

        mAssetDocument = getIntent().getParcelableExtra(INTENT_KEY_ASSET);
        mEntityDocument = getIntent().getParcelableExtra(INTENT_KEY_ENTITY);

        // Only the asset is required here; the entity extra is passed on to the finalize screen as
        // received.
        Preconditions.checkNotNull(mAssetDocument);

        LibroAnalytics.getInstance().traceActivityCreated(this);
    }

    private void initViews() {
        mSimulateReturnDebugButton = findViewById(R.id.returnConfirmDebugSimulateReturnAssetButton);
        mSimulateReturnDebugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Feeds a hand-made Barcode through the normal detection path; it leads to the
                // finalize screen only when this fixed value equals the asset's ISBN.
                Barcode barcode = new Barcode();
                barcode.rawValue = "9788445071168";
                onBarcodeDetected(barcode);
            }
        });
        // The listener is attached first, but in non-debug builds the button is removed from the
        // layout, so it can never be tapped.
        if (!Builds.isDebug()) {
            ViewGroup layout = (ViewGroup)mSimulateReturnDebugButton.getParent();
            layout.removeView(mSimulateReturnDebugButton);
        }
    }

    @Override
    protected int getBarcodeFormat() {
        // Restricts the scanner to ISBN barcode formats, so other codes in view are not reported.
        return Barcodes.isbnBarcodeFormats();
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        // The flag is checked and set under the lock, so repeated detections, including from
        // several threads, act only once. A mismatch clears it, so the right book can be scanned.
        synchronized (this) {
            if (isScanned) {
                return;
            }
            isScanned = true;


            // Exact string equality between the scanned raw value and the stored ISBN; any
            // difference in the text counts as the wrong book.
            if (barcode.rawValue.equals(mAssetDocument.getAssetData().getIsbn())) {
                startFinalizeActivity();
            } else {
                Toasts.show(getApplicationContext(), "Wrong book!");
                isScanned = false;
            }
        }
    }

    /**
     * Passes both documents on and finishes, so the back button does not return to this scanner.
     */
    private void startFinalizeActivity() {
        Intent intent = new Intent(getApplicationContext(), ReturnFinalizeActivity.class);
        intent.putExtra(ReturnFinalizeActivity.INTENT_KEY_ASSET, mAssetDocument);
        intent.putExtra(ReturnFinalizeActivity.INTENT_KEY_ENTITY, mEntityDocument);
        startActivity(intent);
        finish();
    }
}
