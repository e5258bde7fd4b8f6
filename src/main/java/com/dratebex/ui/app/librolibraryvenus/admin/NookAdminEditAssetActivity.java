/*
 * Edits the name of one asset whose id arrives as a String extra under INTENT_KEY. onCreate
 * registers a live listener on that asset's document; each event stores the latest AssetDocument
 * and copies its name into the text field, and onDestroy removes the registration. Saving writes
 * the typed name back through the stored document and closes the screen once the update succeeds.
 */
package com.dratebex.ui.app.librolibraryvenus.admin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.base.Preconditions;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.dratebex.data.firestore.AssetDocument;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.dratebex.R;

import javax.annotation.Nullable;

public class NookAdminEditAssetActivity extends AppCompatActivity {

    public static final String INTENT_KEY = "IntentKEY-NookAdminEditAssetActivity";

    private EditText mNameEditText;

    private AssetDocument mAssetDocument;

    private ListenerRegistration mAssetDocumentListenerRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nook_admin_edit_asset);

        mNameEditText = findViewById(R.id.nookAdminEditAssetTextEdit);

        String assetId = getIntent().getStringExtra(INTENT_KEY);
        // A missing id throws NullPointerException here, before any listener is registered.
        Preconditions.checkNotNull(assetId, "Asset id cannot be null!");

        mAssetDocumentListenerRegistration = AssetDocument.listen(
                assetId,
                new EventListener<AssetDocument>() {
                    @Override
                    public void onEvent(@Nullable AssetDocument assetDocument, @Nullable FirebaseFirestoreException e) {
                        // On an error the previously stored document, if any, is kept and the
                        // field is left unchanged.
                        if (e != null) {
                            LibroErrors.logAndShow(NookAdminEditAssetActivity.this,
                                    e,
                                    "Error loading activity document!");
                            return;
                        }
                        mAssetDocument = assetDocument;
                        // Every event, including later changes made elsewhere, overwrites the text
                        // field, so unsaved typing can be replaced.
                        updateUI();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the registration stops further events from updating the views of a destroyed
        // screen.
        if (mAssetDocumentListenerRegistration != null) {
            mAssetDocumentListenerRegistration.remove();
            mAssetDocumentListenerRegistration = null;
        }
    }

    private void updateUI() {
        mNameEditText.setText(mAssetDocument.getName());
    }

    /**
     * The View parameter matches the signature Android uses for click handlers named in a layout.
     * Saving is refused until the first document event has arrived.
     */
    public void onClickSave(View v) {
        if (mAssetDocument == null) {
            Toasts.show(this, "Asset document must not be null.");
            return;
        }
        mAssetDocument.setName(mNameEditText.getText().toString());
        mAssetDocument.update(
                new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        finish();
                    }
                },
                new OnFailureListener() {
                    // On failure the screen stays open with the typed name, so the user can try
                    // again.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toasts.show(NookAdminEditAssetActivity.this, e.getLocalizedMessage());
                    }
                });
    }
}
