/*
 * Shows one checked-out asset: it reads an asset id from the launching intent, loads that document
 * from the Firestore "assets" collection and fills in the cover photo, title and a due-date panel.
 * The return button stays invisible until the document has loaded and updateUI has run. Its click
 * handler hands mAssetDocument to ReturnStartActivity and closes this screen. onCreate must call
 * initViews before the fetch, because updateUI writes into the views that initViews looks up.
 */
package com.dratebex.ui.app.librolibraryvenus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.base.Preconditions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dratebex.data.firestore.AssetDocument;
import com.dratebex.data.firestore.BookDocument;
import com.dratebex.helpers.Assets;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.infrastructure.image.GlideApp;
import com.dratebex.dratebex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AssetInfoActivity extends AppCompatActivity {

    /**
     * Extra key under which callers put the asset id as a String; CheckoutFinalizeActivity uses it
     * after a successful checkout.
     */
    public static String INTENT_KEY_ASSET_ID = AssetInfoActivity.class.getSimpleName() + ".assetId";

    private ImageView mCoverPhotoImageView;
    private TextView mTitleTextView;
    private TextView mDetailPanelTextView;
    private Button mReturnButton;

    /**
     * Null until the fetch succeeds; updateUI and the return button's click handler both read it.
     */
    AssetDocument mAssetDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // fetch Asset
        String assetId = (String) getIntent().getSerializableExtra(INTENT_KEY_ASSET_ID);
        // A missing extra throws a NullPointerException here, before any Firestore request is
        // made.
        Preconditions.checkNotNull(assetId, "Asset id must not be null.");

        FirebaseFirestore.getInstance().collection("assets")
                .document(assetId)
                .get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure only the message is shown; the screen stays up with the
                        // return button hidden.
                        Toasts.show(getApplicationContext(), e.getLocalizedMessage());
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {
                        // The result can arrive after the activity is gone, and returning here
                        // keeps updateUI from touching views or starting a Glide load for a
                        // destroyed activity.
                        if (isDestroyed()) {
                            return;
                        }
                        mAssetDocument = AssetDocument.fromSnapshot(snapshot);
                        updateUI();
                    }
                });

        LibroAnalytics.getInstance().traceActivityCreated(this);
    }

    private void updateUI() {
        // Requires the success callback to have stored the document first.
        Preconditions.checkNotNull(mAssetDocument);
        BookDocument bookDocument = mAssetDocument.getAssetData();

        // coverphoto
        if (bookDocument.getCoverPhotoUrl() != null) {
            // When there is no URL, no load is started and the image view keeps what the layout
            // gives it.
            GlideApp.with(this)
                    .load(bookDocument.getCoverPhotoUrl())
                    .into(mCoverPhotoImageView);
        }

        // title
        mTitleTextView.post(new Runnable() {
            @Override
            public void run() {
                mTitleTextView.setText(bookDocument.getTitle());
            }
        });

        // detail panel
        mDetailPanelTextView.post(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                // The checkout date is taken as the asset's last update timestamp from its meta
                // document, and Assets.getDueDate derives the due date from it.
                Date checkoutDate = mAssetDocument.getMetaDocument().getUpdateTimestamp().toDate();

                Date dueDate = Assets.getDueDate(checkoutDate);

                String simpleText = "Due date: " + format.format(dueDate);

                // Compared against the current time: a due date earlier than now turns the text
                // red and adds the past-due line above the formatted date.
                if (dueDate.before(new Date())) {
                    mDetailPanelTextView.setTextColor(Color.RED);
                    mDetailPanelTextView.setText("The book is past due!\n" + simpleText);
                } else {
                    mDetailPanelTextView.setText(simpleText);
                }
            }
        });

        // Shown only now, so a click always passes a loaded document to the return flow.
        mReturnButton.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        // Sets the layout, so every findViewById below depends on this line running first.
        setContentView(R.layout.activity_asset_info);
        mCoverPhotoImageView = findViewById(R.id.assetInfoCoverPhotoImageView);
        mTitleTextView = findViewById(R.id.assetInfoTitleTextView);
        mDetailPanelTextView = findViewById(R.id.assetInfoDetailPanel);
        mReturnButton = findViewById(R.id.checkedOutBookReturnButton);
        mReturnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnStartIntent = new Intent(getApplicationContext(), ReturnStartActivity.class);
                // mAssetDocument is non-null here only because the button becomes visible in
                // updateUI.
                returnStartIntent.putExtra(ReturnStartActivity.INTENT_KEY, mAssetDocument);
                startActivity(returnStartIntent);
                // Finishing removes this screen from the back stack once the return flow starts.
                finish();
            }
        });
        // INVISIBLE, not GONE, so the button keeps its space in the layout while hidden.
        mReturnButton.setVisibility(View.INVISIBLE);
    }
}
