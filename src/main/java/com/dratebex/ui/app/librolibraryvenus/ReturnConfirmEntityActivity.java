/*
 * Return step that identifies where a book is being returned to. A QR code is scanned and its raw
 * value is taken as an entity id, then that entity document is loaded from Firestore. On success,
 * the asset received from ReturnStartActivity and the loaded entity are forwarded to
 * ReturnConfirmAssetActivity. The isScanned flag lets only one lookup run at a time. It is cleared
 * when the load fails or the document does not exist, so the user can scan again.
 */
package com.dratebex.ui.app.librolibraryvenus;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.common.base.Preconditions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.dratebex.data.firestore.AssetDocument;
import com.dratebex.data.firestore.EntityDocument;
import com.dratebex.helpers.Debug;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.Builds;
import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.dratebex.R;
import com.dratebex.ui.components.camera.AbstractBarcodeScannerActivity;

public class ReturnConfirmEntityActivity extends AbstractBarcodeScannerActivity {

    /**
     * Extra key under which the AssetDocument parcel arrives.
     */
    public static String INTENT_KEY = "ReturnConfirmEntityActivity.assetId";

    /**
     * Set while an entity lookup is in flight; later detections are dropped until the lookup fails
     * or this screen finishes.
     */
    private boolean isScanned = false;
    private AssetDocument mAssetDocument;

    private Button mDebugSimulateConfirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and preview fields are assigned before super.onCreate, so they are in place when
        // the base scanner's onCreate runs.
        setContentView(R.layout.activity_return_confirm_entity);

        mPreview = findViewById(R.id.returnConfirmEntitySurfaceView);
        mGraphicOverlay = findViewById(R.id.returnConfirmEntityGraphicOverlay);

        super.onCreate(savedInstanceState);

        initViews();

        mAssetDocument = getIntent().getParcelableExtra(INTENT_KEY);
        Preconditions.checkNotNull(mAssetDocument);

        LibroAnalytics.getInstance().traceActivityCreated(this);
    }

    private void initViews() {
        mDebugSimulateConfirmButton = findViewById(R.id.returnConfirmDebugSimulateEntityConfirmButton);
        mDebugSimulateConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the fixed entity id from the Debug helper directly, skipping the camera
                // and leaving isScanned untouched.
                fetchEntityAndStartConfirmAssetActivity(Debug.nookIdDunwellDoughnuts());
            }
        });
        // The button exists only in debug builds and is removed from its parent otherwise.
        if (!Builds.isDebug()) {
            ViewGroup layout = (ViewGroup)mDebugSimulateConfirmButton.getParent();
            layout.removeView(mDebugSimulateConfirmButton);
        }
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        // The check and set happen under the lock, so two detections arriving together start only
        // one load.
        synchronized (this) {
            if (isScanned) {
                return;
            }
            isScanned = true;
            fetchEntityAndStartConfirmAssetActivity(barcode.rawValue);
        }
    }

    private void fetchEntityAndStartConfirmAssetActivity(String entityId) {
        // The load is asynchronous; exactly one of the two listeners below runs later, after this
        // method has returned.
        EntityDocument.load(entityId)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure a toast is shown and isScanned is cleared, so the code can
                        // be scanned again.
                        Toasts.show(
                                getApplicationContext(),
                                e.getLocalizedMessage()
                        );
                        isScanned = false;
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                        // Firestore returns a snapshot with null data when no document has that
                        // id, for example a QR code that is not an entity id; the flag is reset so
                        // another code can be tried.
                        if (documentSnapshot.getData() == null) {
                            Toasts.show(getApplicationContext(), "Entity not found.");
                            isScanned = false;
                            return;
                        }

                        // toObject fills only the stored fields, so the document id is copied on
                        // explicitly; ReturnFinalizeActivity later uses getId() as the target of
                        // the transfer.
                        EntityDocument entityDocument = documentSnapshot.toObject(EntityDocument.class);
                        entityDocument.setId(documentSnapshot.getId());

                        // launch confirm asset activity.
                        Intent intent = new Intent(getApplicationContext(), ReturnConfirmAssetActivity.class);
                        intent.putExtra(ReturnConfirmAssetActivity.INTENT_KEY_ASSET, mAssetDocument);
                        intent.putExtra(ReturnConfirmAssetActivity.INTENT_KEY_ENTITY, entityDocument);
                        startActivity(intent);
                        // Finishing means back from the next screen skips this scanner.
                        finish();
                    }
                });
    }

    @Override
    protected int getBarcodeFormat() {
        // Entity codes are read only as QR codes, unlike the ISBN formats used for the book.
        return Barcode.QR_CODE;
    }
}
