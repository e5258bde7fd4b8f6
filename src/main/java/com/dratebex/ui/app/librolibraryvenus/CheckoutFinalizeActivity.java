/*
 * Last step of checkout: takes the scanned ISBN and the entity document from the intent. It
 * queries "assets" for an asset with that assetId currently held by that entity, then shows the
 * book's cover, title and author. Confirm stays hidden until the asset has loaded. Pressing it
 * looks up the current user's entity and commits a write batch from Transactions that moves the
 * asset to that entity. On success it opens AssetInfoActivity for the asset and records the
 * transfer in analytics; several failures lead instead to CheckoutErrorActivity, which replaces
 * this screen.
 */
package com.dratebex.ui.app.librolibraryvenus;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.dratebex.data.firestore.AssetDocument;
import com.dratebex.data.firestore.BookDocument;
import com.dratebex.data.firestore.EntityDocument;
import com.dratebex.data.firestore.Transactions;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.Users;
import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.infrastructure.image.GlideApp;
import com.dratebex.dratebex.R;

public class CheckoutFinalizeActivity extends AppCompatActivity {

    private static String TAG = CheckoutFinalizeActivity.class.getSimpleName();

    /**
     * Both extra keys are read and written only through these constants, so their text only needs
     * to stay distinct.
     */
    public static final String INTENT_KEY_ISBN = "CheckoutConfirmAssetActivity.isbn";
    public static final String INTENT_KEY_ENTITY_DOCUMENT = "CheckoutConfirmAssetActivity.entytDocument";

    private ImageView mCoverPhotoImageView;
    private TextView mTitleTextView;
    private TextView mAuthorTextView;

    private Button mConfirmButton;
    private Button mCancelButton;

    private String mIsbn;
    private EntityDocument mEntityDocument;

    /**
     * Set by findAsset's completion callback; updateUI and both checkoutAsset methods read it.
     */
    private AssetDocument mAssetDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first so the views exist and confirm is hidden before any result can arrive.
        initViews();

        mIsbn = (String) getIntent().getSerializableExtra(CheckoutFinalizeActivity.INTENT_KEY_ISBN);
        // Must be non-null, because findAsset calls getId on it.
        mEntityDocument = getIntent().getParcelableExtra(CheckoutFinalizeActivity.INTENT_KEY_ENTITY_DOCUMENT);
        // Called after both extras are read, since the query filters on both.
        findAsset();

        LibroAnalytics.getInstance().traceActivityCreated(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_checkout_finalize);

        mCoverPhotoImageView = findViewById(R.id.checkout_confirmation_coverphoto_image_view);
        mTitleTextView = findViewById(R.id.checkout_confirmation_coverphoto_title_text_view);
        mAuthorTextView = findViewById(R.id.checkoutConfirmationAuthorTextView);
        mConfirmButton = findViewById(R.id.checkout_confirmation_coverphoto_checkout_confirmation_button);
        mCancelButton = findViewById(R.id.checkout_confirmation_coverphoto_checkout_cancel_button);

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkoutAsset();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Hidden until updateUI, so confirm cannot be pressed before the asset has loaded.
        mConfirmButton.setVisibility(View.INVISIBLE);
    }

    private void findAsset() {
        // Both equality filters must match, so an asset with this ISBN that the scanned entity
        // does not currently hold is reported as not found.
        FirebaseFirestore.getInstance()
                .collection("assets")
                .whereEqualTo("assetId", mIsbn)
                .whereEqualTo("currentHoldingEntityId", mEntityDocument.getId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // No match leads to the error screen, and this screen finishes.
                            if (task.getResult().isEmpty()) {
                                startCheckoutErrorActivity("Asset with ISBN " + mIsbn + " not found!");
                                return;
                            }

                            // Extra matches are only logged; the first document of the result is
                            // used.
                            if (task.getResult().size() > 1) {
                                Log.d(TAG, "More than one asset for asset ID " + mIsbn + " found.");
                            }

                            DocumentSnapshot snapshot = task.getResult().getDocuments().get(0);
                            mAssetDocument = AssetDocument.fromSnapshot(snapshot);

                            // update current view
                            updateUI();
                        } else {
                            // An unsuccessful task only shows a toast and logs; the screen stays
                            // with confirm hidden. The failure listener below also runs, so the
                            // user sees two toasts.
                            Toasts.show(getApplicationContext(), "Error while fetching asset with ISBN " + mIsbn);
                            Log.w(TAG, "Error getting documents.", task.getException());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toasts.show(getApplicationContext(), "Failed while fetching asset with ISBN " + mIsbn + ". Error: " + e.getLocalizedMessage());
                    }
                });
    }

    private void updateUI() {
        // getAssetData may return null, which the check below handles.
        final BookDocument bookDocument = mAssetDocument.getAssetData();
        // Without book data there is nothing to show, so this leads to the error screen instead
        // of rendering empty views.
        if (bookDocument == null) {
            startCheckoutErrorActivity("Missing asset data!");
            return;
        }

        if (bookDocument.getCoverPhotoUrl() != null) {
            GlideApp.with(this)
                    .load(bookDocument.getCoverPhotoUrl())
                    .into(mCoverPhotoImageView);
        }

        mTitleTextView.post(new Runnable() {
            @Override
            public void run() {
                mTitleTextView.setText(bookDocument.getTitle());
            }
        });

        mAuthorTextView.post(new Runnable() {
            @Override
            public void run() {
                mAuthorTextView.setText(bookDocument.getAuthor());
            }
        });

        // Made visible only after the views are filled, so checkoutAsset always finds
        // mAssetDocument set.
        mConfirmButton.setVisibility(View.VISIBLE);
    }

    private void checkoutAsset() {
        // get Entity for user ID
        EntityDocument.loadForUserId(Users.getCurrentUserId())
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        // The user's entity is the first document of the query; any further
                        // matches are ignored. An empty result leads to the error screen.
                        DocumentSnapshot entityDocumentSnapshot = Iterables.getFirst(querySnapshot.getDocuments(), null);
                        if (entityDocumentSnapshot == null) {
                            startCheckoutErrorActivity("No entity found for the current user.");
                            return;
                        }
                        // Continues with the entity's document id as the target holder.
                        checkoutAsset(entityDocumentSnapshot.getId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        startCheckoutErrorActivity(e.getLocalizedMessage());
                    }
                });
    }

    private void checkoutAsset(@NonNull final String toEntityId) {
        // A null id throws IllegalArgumentException even though the parameter is annotated
        // @NonNull.
        Preconditions.checkArgument(toEntityId != null, "Entity ID cannot be null.");

        // Read before the batch is built and committed, so the analytics call receives the holder
        // from before the transfer.
        final String fromEntityId = mAssetDocument.getCurrentHoldingEntityId();

        // Transactions builds the batch from the asset and the target entity, and committing it
        // writes all of its changes together.
        Transactions.getTransactionWriteBatch(
                mAssetDocument,
                toEntityId)
                .commit()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toasts.show(getApplicationContext(), "Success!");
                            Intent assetInfoIntent = new Intent(getApplicationContext(), AssetInfoActivity.class);
                            // AssetInfoActivity rejects a null id, so the check here fails before
                            // that activity is started.
                            Preconditions.checkNotNull(mAssetDocument.getId(), "Asset id must not be null.");
                            assetInfoIntent.putExtra(AssetInfoActivity.INTENT_KEY_ASSET_ID, mAssetDocument.getId());
                            startActivity(assetInfoIntent);
                            finish();

                            // Recorded after the next screen is started, with the asset id, new
                            // holder, previous holder and current user in that order.
                            LibroAnalytics.getInstance().traceTransaction(
                                    mAssetDocument.getId(),
                                    toEntityId,
                                    fromEntityId,
                                    Users.getCurrentUserId());
                        } else {
                            // A failed commit only shows a toast; confirm stays visible, so the
                            // user can try again.
                            Toasts.show(getApplicationContext(), "Incomplete !");
                        }
                    }
                });
    }

    /**
     * Appends " Please try again." to the description and finishes this screen, so back does not
     * return to a failed checkout.
     */
    private void startCheckoutErrorActivity(String errorDescription) {
        Intent checkoutErrorIntent = new Intent(getApplicationContext(), CheckoutErrorActivity.class);
        checkoutErrorIntent.putExtra(
                CheckoutErrorActivity.INTENT_KEY,
                errorDescription + " Please try again.");
        startActivity(checkoutErrorIntent);
        finish();
    }
}
