/*
 * First scanning step of checkout: reads a QR code holding an entity id, loads that entity with
 * EntityDocument.load and, if it exists, starts CheckoutConfirmAssetActivity with the loaded
 * EntityDocument. scannedValue is shared by the detection callback and the load callbacks. A
 * detection sets it, and a failed or empty lookup clears it so the next detection can try again.
 * Debug builds wire a button that runs the same lookup with an id from Debug.
 */
package com.dratebex.ui.app.librolibraryvenus;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.firestore.DocumentSnapshot;
import com.dratebex.data.firestore.EntityDocument;
import com.dratebex.helpers.Debug;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.Builds;
import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.dratebex.R;
import com.dratebex.ui.components.camera.AbstractBarcodeScannerActivity;

/**
 * Scans an entity QR code and loads the matching entity.
 */
public class CheckoutConfirmEntityActivity extends AbstractBarcodeScannerActivity {

    private static String TAG = "CheckoutConfirm";

    /**
     * Null until the first detection. While it is set, later detections are ignored; a failed or
     * empty lookup clears it.
     */
    private String scannedValue = null;

    private Button mSimulateScanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the base class's preview and overlay fields are set before super.onCreate
        // is called, the same order as in the asset scanner.
        setContentView(R.layout.activity_checkout_confirm_entity);

        mPreview = findViewById(R.id.checkoutConfirmEntitySurfaceView);
        mGraphicOverlay = findViewById(R.id.checkoutConfirmEntityGraphicOverlay);

        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        mSimulateScanButton = findViewById(R.id.confirmEntityDebugSimulateScanButton);

        // Only debug builds wire the button; other builds remove it from its parent.
        if (Builds.isDebug()) {
            mSimulateScanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The debug path does not touch scannedValue, so it can start a lookup even
                    // while a scanned one is still pending.
                    String entityId = Debug.nookIdDunwellDoughnuts();
                    fetchEntityAndStartConfirmAssetActivity(entityId);
                }
            });
        } else {
            // remove button
            ((ViewGroup) mSimulateScanButton.getParent()).removeView(mSimulateScanButton);
        }

        LibroAnalytics.getInstance().traceActivityCreated(this);
    }

    @Override
    protected int getBarcodeFormat() {
        // Only QR codes are detected on this screen.
        return Barcode.QR_CODE;
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        // Locking on the activity keeps two concurrent detections from both seeing null; the
        // callbacks that clear the field do so outside this lock.
        synchronized (this) {
            if (scannedValue == null) {
                scannedValue = barcode.rawValue;
                // The load runs asynchronously, so the lock is released long before its result
                // arrives.
                fetchEntityAndStartConfirmAssetActivity(scannedValue);
            }
        }
    }

    private void fetchEntityAndStartConfirmAssetActivity(String entityId) {
        Log.d(TAG, "Fetching entity " + entityId);

        EntityDocument.load(entityId)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toasts.show(getApplicationContext(), exception.getLocalizedMessage());
                        // Clearing the gate lets the next detection retry the lookup.
                        scannedValue = null;
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {
                        // A snapshot without data means no document exists for the id; the gate is
                        // cleared so another code can be scanned.
                        if (snapshot.getData() == null) {
                            Toasts.show(getApplicationContext(), "Entity not found.");
                            scannedValue = null;
                            return;
                        }

                        EntityDocument entityDocument = snapshot.toObject(EntityDocument.class);
                        // Copies the snapshot id onto the object; CheckoutFinalizeActivity later
                        // queries with getId of this document.
                        entityDocument.setId(snapshot.getId());

                        Intent confirmAssetActivityIntent = new Intent(getApplicationContext(), CheckoutConfirmAssetActivity.class);
                        confirmAssetActivityIntent.putExtra(CheckoutConfirmAssetActivity.INTENT_KEY, entityDocument);
                        startActivity(confirmAssetActivityIntent);
                        // On success scannedValue is left set, and this screen finishes so back
                        // does not return to it.
                        finish();
                    }
                });
    }


}
