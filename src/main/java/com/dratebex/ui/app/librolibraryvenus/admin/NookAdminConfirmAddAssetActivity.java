/*
 * Looks up book details for a scanned ISBN, saves them as a new asset, and lets the user list that
 * asset by writing its first transaction. onCreate reads the ISBN extra and starts
 * BookInfoFetchTask; its handler fills the cover, title and author views and calls writeAsset. A
 * successful save stores the asset in mAssetDocument and shows the List button. Listing checks for
 * other assets with the same ISBN: a match deletes the asset just saved, otherwise
 * writeInitialTransaction commits and the screen finishes.
 */
package com.dratebex.ui.app.librolibraryvenus.admin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.dratebex.api.BookInfo;
import com.dratebex.api.bookinfofetcher.BookInfoFetchTask;
import com.dratebex.api.bookinfofetcher.BookResponseHandler;
import com.dratebex.data.firestore.AssetDocument;
import com.dratebex.data.firestore.BookDocument;
import com.dratebex.data.firestore.TransactionDocument;
import com.dratebex.helpers.Debug;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.infrastructure.image.GlideApp;
import com.dratebex.dratebex.R;

import java.util.List;

public class NookAdminConfirmAddAssetActivity extends AppCompatActivity {

    private static String TAG = "AssertActivityTag";
    private BookInfo mBookInfo;
    private String mIsbn;
    /**
     * Null until writeAsset's save succeeds; the List button stays invisible until then, so
     * handleListAsset cannot read it early.
     */
    private AssetDocument mAssetDocument;

    private ImageView mCoverImageView;
    private TextView mTitleTextView;
    private TextView mAuthorTextView;

    private Button mListAssetButton;
    private BookInfoFetchTask fetchTask;
    private BookResponseHandler responseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        responseHandler = new BookResponseHandler() {

            @Override
            public void handleResponse(@Nullable BookInfo bookInfo) {
                // A null result only shows a toast: nothing is saved and the List button stays
                // hidden.
                if (bookInfo == null) {
                    Toast.makeText(NookAdminConfirmAddAssetActivity.this, "Book not found.", Toast.LENGTH_SHORT).show();
                } else {
                    mBookInfo = bookInfo;
                    // The ISBN comes from the scan rather than the fetched data, so writeAsset
                    // keys the asset by the value that was scanned.
                    mBookInfo.setIsbn(mIsbn);

                    if (bookInfo.getCoverImageUrl() != null) {
                        GlideApp.with(NookAdminConfirmAddAssetActivity.this)
                                .load(bookInfo.getCoverImageUrl())
                                .into(mCoverImageView);
                    }

                    // View.post queues the text update on the UI thread, so the views are updated
                    // there whichever thread calls the handler.
                    mTitleTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            mTitleTextView.setText(bookInfo.getTitle());
                        }
                    });


                    mAuthorTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAuthorTextView.setText(bookInfo.getAuthor());
                        }
                    });

                    // The asset is saved before the user presses List. The List step adds the
                    // transaction, or deletes the asset again when it is a duplicate.
                    writeAsset(mBookInfo);
                }
            }
        };

        fetchTask = new BookInfoFetchTask(responseHandler);

        // Get intent argument
        mIsbn = (String) getIntent().getSerializableExtra(NookAdminAddAssetActivity.INTENT_KEY);

        fetchTask.execute(mIsbn);
    }


    private void initViews() {
        setContentView(R.layout.activity_nook_admin_confirm_add_asset);
        mCoverImageView = findViewById(R.id.nook_admin_confirm_add_coverphoto_image_view);

        mTitleTextView = findViewById(R.id.nook_admin_confirm_add_title_text_view);
        mAuthorTextView = findViewById(R.id.nook_admin_confirm_add_author_text_view);

        mListAssetButton = findViewById(R.id.nookAdminConfirmAddAssetListAseetButton);
        mListAssetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleListAsset();
            }
        });

        mListAssetButton.setVisibility(View.INVISIBLE);
    }

    private void handleListAsset() {
        // Listing is refused while the saved book data has no cover photo URL; the asset stays
        // saved and List can be pressed again.
        if (mAssetDocument.getAssetData().getCoverPhotoUrl() == null) {
            Toast.makeText(this, "Cover photo missing!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Any other asset with the same ISBN blocks listing. A query error is logged and shown,
        // and nothing is written.
        AssetDocument.loadByIsbn(
                mAssetDocument.getAssetData().getIsbn(),
                new EventListener<List<AssetDocument>>() {
                    @Override
                    public void onEvent(@javax.annotation.Nullable List<AssetDocument> documents, @javax.annotation.Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            LibroErrors.logAndShow(NookAdminConfirmAddAssetActivity.this, e, "Error while checking duplicate asset!x");
                            return;
                        }

                        // The query also returns the asset just saved, since it has the same ISBN,
                        // so only documents with a different id count. For example, results
                        // [saved, other] set duplicate to true, while [saved] alone or an empty
                        // list leave it false and the transaction is written.
                        boolean duplicate = false;
                        for (AssetDocument document : documents) {
                            duplicate |= !document.getId().equals(mAssetDocument.getId());
                        }
                        if (duplicate) {
                            Toasts.show(NookAdminConfirmAddAssetActivity.this, "Duplicate asset found!");
                            // The other assets are left as they are; only the document this screen
                            // saved is removed, and the screen stays open.
                            AssetDocument.getDocumentReference(mAssetDocument.getId()).delete();
                        } else {
                            writeInitialTransaction(mAssetDocument);
                        }
                    }
                }
        );
    }

    private void writeAsset(BookInfo bookInfo) {
        BookDocument bookDocument = BookInfo.getBookDocument(bookInfo);

        final AssetDocument assetDocument = new AssetDocument();
        // The asset id is the ISBN, and the creator and current holder are the same id from Debug,
        // so a new asset starts out held by its creator.
        assetDocument.setAssetId(bookInfo.getIsbn());
        assetDocument.setCreatorEntityId(Debug.nookIdDunwellDoughnuts());
        assetDocument.setCurrentHoldingEntityId(Debug.nookIdDunwellDoughnuts());
        assetDocument.setName(bookInfo.getTitle());
        assetDocument.setType(AssetDocument.Type.BOOK);
        assetDocument.setAssetData(bookDocument);

        assetDocument.save(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                // The document id from the save is stored on the object, since handleListAsset
                // compares and deletes by it and the transaction refers to it.
                assetDocument.setId(documentReference.getId());
                mListAssetButton.setVisibility(View.VISIBLE);
                mAssetDocument = assetDocument;
            }
        }, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the List button stays hidden, so this asset cannot be listed
                        // from this screen.
                        Toasts.show(getApplicationContext(), e.getLocalizedMessage());
                        Log.w(TAG, "Error adding document", e);
                    }
                });
    }

    private void writeInitialTransaction(AssetDocument assetDocument) {
        // Sender and receiver are the same id, so this first transaction records the asset in its
        // creator's hands rather than moving it.
        final String fromId = Debug.nookIdDunwellDoughnuts();

        final String toId = Debug.nookIdDunwellDoughnuts();


        final String assetId = assetDocument.getId();

        TransactionDocument transactionDocument = new TransactionDocument();
        transactionDocument.setAssetId(assetId);
        transactionDocument.setFromEntityId(fromId);
        transactionDocument.setToEntityId(toId);

        // The transaction is committed through its own write batch; the screen finishes only on
        // success, and on failure a toast shows the error and List can be pressed again.
        transactionDocument.getWriteBatch().commit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toasts.show(getApplicationContext(), "Listed!");
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toasts.show(getApplicationContext(), e.getLocalizedMessage());
                    }
                });
    }
}
