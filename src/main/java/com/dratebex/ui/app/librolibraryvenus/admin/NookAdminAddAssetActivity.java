/*
 * Scans an ISBN barcode with the camera scanner base class and passes the first value read to the
 * confirm screen as a String extra under INTENT_KEY. A flag allows one hand-off each time the
 * screen is shown and is cleared in onResume. Debug builds keep an extra button that sends a fixed
 * ISBN string instead of a real scan.
 */
package com.dratebex.ui.app.librolibraryvenus.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.vision.barcode.Barcode;
import com.dratebex.helpers.Barcodes;
import com.dratebex.infrastructure.Builds;
import com.dratebex.dratebex.R;
import com.dratebex.ui.components.camera.AbstractBarcodeScannerActivity;

public class NookAdminAddAssetActivity extends AbstractBarcodeScannerActivity {
    public static final String INTENT_KEY = "IntentKEY-ScanBarcodeActivity";

    /**
     * Set on the first detection so later frames of the same scan do not open the confirm screen
     * again; cleared in onResume so a new scan works after coming back.
     */
    private boolean mIsScanned = false;

    private Button mSimulateScanActionBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout, preview and overlay are set before super.onCreate, so they already exist
        // when the base class's onCreate runs.
        setContentView(R.layout.activity_nook_admin_add_asset);
        mPreview = findViewById(R.id.nookAdminAddAssetSurfaceView);
        mGraphicOverlay = findViewById(R.id.nookAdminAddAssetGraphicOverlay);
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets
        mIsScanned = false;
    }

    @Override
    protected int getBarcodeFormat() {
        return Barcodes.isbnBarcodeFormats();
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        if (!mIsScanned) {
            mIsScanned = true;
            showNookAdminConfirmAddAssetActivity(barcode.rawValue);

        }
    }

    private void initViews() {
        mSimulateScanActionBtn = findViewById(R.id.nookAdminAddAssetSimultaeScanButton);
        mSimulateScanActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNookAdminConfirmAddAssetActivity("9788445071168");
            }
        });

        // Outside debug builds the button is removed from its parent, so it is gone from the
        // layout rather than just hidden.
        if (!Builds.isDebug()) {
            ViewGroup parent = (ViewGroup) mSimulateScanActionBtn.getParent();
            parent.removeView(mSimulateScanActionBtn);
        }
    }

    private void showNookAdminConfirmAddAssetActivity(String barcodeValue) {
        Intent i = new Intent(getApplicationContext(), NookAdminConfirmAddAssetActivity.class);
        i.putExtra(INTENT_KEY, barcodeValue);
        startActivity(i);
    }
}
