/*
 * Shows the book for the ISBN that the barcode scanner screen put in its intent. The views are
 * found first, then a BookInfoFetchTask looks the ISBN up and passes the result to a handler that
 * fills the title, author and cover. When InAppPurchases reports the scanner purchased, the
 * upgrade button is removed from the layout; otherwise it opens BookScannerMoreInfoActivity.
 */
package com.dratebex.ui.app.bookscanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratebex.api.BookInfo;
import com.dratebex.api.bookinfofetcher.BookInfoFetchTask;
import com.dratebex.api.bookinfofetcher.BookResponseHandler;
import com.dratebex.infrastructure.image.GlideApp;
import com.dratebex.dratebex.R;
import com.dratebex.ui.app.bookscanner.purchase.InAppPurchases;

/**
 * Looks up the scanned ISBN and shows the book; offers the upgrade when it is not purchased.
 */
public class BookScannerShowBookActivity extends AppCompatActivity {

    private ImageView mCoverImageView;
    private TextView mTitleTextView;
    private TextView mAuthorTextView;
    private Button mUpgradeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // Read with the scanner screen's INTENT_KEY constant, so the sender and this screen must
        // agree on that key.
        String isbn = getIntent().getStringExtra(BookScannerBarcodeScannerActivity.INTENT_KEY);
        new BookInfoFetchTask(new BookResponseHandler() {
            @Override
            public void handleResponse(@Nullable BookInfo bookInfo) {
                // A null result means the lookup found nothing; only the title gets a message, and
                // the author and cover stay empty.
                if (bookInfo == null) {
                    mTitleTextView.setText("Book not found.");
                    return;
                }
                mTitleTextView.setText(bookInfo.getTitle());
                mAuthorTextView.setText(bookInfo.getAuthor());
                // The cover is loaded only when the book has an image URL, and Glide ties the load
                // to this activity's lifecycle.
                if (bookInfo.getCoverImageUrl() != null)
                    GlideApp.with(BookScannerShowBookActivity.this)
                            .load(bookInfo.getCoverImageUrl())
                            .into(mCoverImageView);
            }
        }).execute(isbn);
    }

    private void initViews() {
        setContentView(R.layout.activity_book_scanner_show_book);

        mCoverImageView = findViewById(R.id.bookScannerShowBookCoverImageView);
        mTitleTextView = findViewById(R.id.bookScannerShowBookTitleTextView);
        mAuthorTextView = findViewById(R.id.bookScannerShowBookAuthorTextView);

        mUpgradeButton = findViewById(R.id.bookScannerShowBookUpgradeButton);
        // The purchase is checked once, when the views are built. Removing the button from its
        // parent, rather than hiding it, takes it out of the layout entirely.
        if (InAppPurchases.getIsPurchasedBookScanner()) {
            ((ViewGroup) mUpgradeButton.getParent()).removeView(mUpgradeButton);
        } else {
            mUpgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), BookScannerMoreInfoActivity.class));
                }
            });
        }
    }
}
