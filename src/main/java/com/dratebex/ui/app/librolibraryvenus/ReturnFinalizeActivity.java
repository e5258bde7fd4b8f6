/*
 * Last return screen, which shows the loan details for the asset and commits the transfer. The
 * cover, title, loan start date and elapsed days are shown, with a red past-due warning when the
 * due date has passed. The confirm button commits a write batch from Transactions that moves the
 * asset to the scanned entity. Only after the commit succeeds does it open the thank-you screen
 * and record the transaction, with the previous holder, in analytics.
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
import com.dratebex.data.firestore.AssetDocument;
import com.dratebex.data.firestore.BookDocument;
import com.dratebex.data.firestore.EntityDocument;
import com.dratebex.data.firestore.Transactions;
import com.dratebex.helpers.Assets;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.Users;
import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.infrastructure.image.GlideApp;
import com.dratebex.dratebex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ReturnFinalizeActivity extends AppCompatActivity {

    /**
     * Extra keys for the AssetDocument and EntityDocument parcels passed in by
     * ReturnConfirmAssetActivity.
     */
    public static String INTENT_KEY_ASSET = "ReturnFinalizeActivity.asset";
    public static String INTENT_KEY_ENTITY = "ReturnFinalizeActivity.entity";


    private ImageView mCoverPhotoImageView;
    private TextView mTitlePanelTextView;
    private TextView mDetailPanelTextView;
    private Button mFinalizeButton;

    private AssetDocument mAssetDocument;
    private EntityDocument mEntityDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAssetDocument = getIntent().getParcelableExtra(INTENT_KEY_ASSET);
        mEntityDocument = getIntent().getParcelableExtra(INTENT_KEY_ENTITY);

        // Both documents are required; a missing extra throws NullPointerException before any view
        // is built.
        Preconditions.checkNotNull(mAssetDocument);
        Preconditions.checkNotNull(mEntityDocument);

        initViews();

        LibroAnalytics.getInstance().traceActivityCreated(this);
    }

    private void initViews() {
        // The layout is set here, so initViews must run before any findViewById in this activity.
        setContentView(R.layout.activity_return_finalize);

        mCoverPhotoImageView = findViewById(R.id.returnFinalizeCoverPhotoImageView);
        final BookDocument bookDocument = mAssetDocument.getAssetData();

        // Glide is only asked to load when a cover URL exists; otherwise the image view keeps
        // whatever the layout gives it.
        if (bookDocument.getCoverPhotoUrl() != null) {
            GlideApp.with(this)
                    .load(bookDocument.getCoverPhotoUrl())
                    .into(mCoverPhotoImageView);
        }

        mTitlePanelTextView = findViewById(R.id.returnFinalizeTitleTextView);
        // Text is set in a posted Runnable, so it is applied from the view's message queue on the
        // UI thread rather than immediately.
        mTitlePanelTextView.post(new Runnable() {
            @Override
            public void run() {
                mTitlePanelTextView.setText(bookDocument.getTitle());
            }
        });

        mDetailPanelTextView = findViewById(R.id.returnFinalizeDetailPanelTextView);
        mDetailPanelTextView.post(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                // The loan start is taken as the asset metadata's last update time, which is when
                // the asset was last written, such as by the checkout.
                Date startDate = mAssetDocument.getMetaDocument().getUpdateTimestamp().toDate();
                Date dueDate = Assets.getDueDate(startDate);
                Date today = new Date();
                long diff = today.getTime() - startDate.getTime();
                // TimeUnit.DAYS.convert truncates: a loan of 60 hours (216,000,000 ms) is reported
                // as 2 days.
                long diffInDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                String detailText = "Loan start date: " + dateFormat.format(startDate) +
                        "\nTotal loan duration: " + diffInDays + " days.";
                // Past due means the due date from Assets.getDueDate is earlier than now; the
                // warning line is prefixed and the whole panel turns red.
                if (dueDate.before(new Date())) {
                    mDetailPanelTextView.setTextColor(Color.RED);
                    detailText = "The book is past due!" + "\n" + detailText;
                }

                mDetailPanelTextView.setText(detailText);
            }
        });

        mFinalizeButton = findViewById(R.id.returnFinalizeConfirmButton);
        mFinalizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The source is the asset's current holder, read before the commit. The target
                // is the entity scanned in ReturnConfirmEntityActivity.
                final String fromEntityId = mAssetDocument.getCurrentHoldingEntityId();
                final String toEntityId = mEntityDocument.getId();
                // Builds the batch from the asset and the target entity id; commit is
                // asynchronous, and nothing changes on screen until a listener runs.
                Transactions.getTransactionWriteBatch(
                        mAssetDocument,
                        toEntityId)
                        .commit()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // The thank-you screen is started before the analytics trace; both
                                // happen only after the batch is committed.
                                startThankYouActivity();
                                LibroAnalytics.getInstance().traceTransaction(
                                        mAssetDocument.getId(),
                                        toEntityId,
                                        fromEntityId,
                                        Users.getCurrentUserId());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // TODO: Handle failure case
                                Toasts.show(getApplicationContext(), "Error: " + e.getLocalizedMessage());
                            }
                        });
            }
        });
    }

    /**
     * Finishes so back from the thank-you screen does not offer a second commit.
     */
    private void startThankYouActivity() {
        Intent intent = new Intent(getApplicationContext(), ReturnThankyouActivity.class);
        startActivity(intent);
        finish();
    }
}
