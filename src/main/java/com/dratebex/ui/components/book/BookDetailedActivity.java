package com.dratebex.ui.components.book;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratebex.data.firestore.BookDocument;
import com.dratebex.helpers.Bitmaps;
import com.dratebex.helpers.ImageViews;
import com.dratebex.infrastructure.image.GlideApp;
import com.dratebex.ui.components.organizer.BookListFragment;
import com.dratebex.dratebex.R;

/**
 * Detail screen for one BookDocument. It reads the book from the intent extra
 * BookListFragment.INTENT_KEY, so the sender must use that same key.
 */
public class BookDetailedActivity extends AppCompatActivity {

    private static final String TAG = "---BookDetailedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detailed);

        // Get book info
        BookDocument book = getIntent().getParcelableExtra(BookListFragment.INTENT_KEY);

        // book image
        ImageView bookCoverImageView = findViewById(R.id.detailedBook_book_ImageView);

        // An uploaded photo takes priority over the cover URL. With neither set, the image view
        // keeps whatever the layout gives it.
        if (book.getUserUploadedPhoto() != null) {
            Bitmap bitmap = Bitmaps.fromBlob(book.getUserUploadedPhoto());
            bookCoverImageView.setImageBitmap(bitmap);
        }
        else if (book.getCoverPhotoUrl() != null) {
            // The URL gets the same removeEdgeCurl cleanup as in the list row. That keeps both
            // screens loading the same image.
            String bookCoverPhotoUrl = ImageViews.removeEdgeCurl(book.getCoverPhotoUrl());

            // Load the image into the ImageView using the Glide library
            GlideApp.with(this)
                    .load(bookCoverPhotoUrl)
                    .into(bookCoverImageView);
        }

        // book title
        TextView bookTitleView = findViewById(R.id.detailedBook_book_title_TextView);
        bookTitleView.setText(book.getTitle());

        // book author
        TextView bookAuthorView = findViewById(R.id.detailedBook_book_author_TextView);
        bookAuthorView.setText(book.getAuthor());

        // book description
        TextView bookDescView= findViewById(R.id.detailedBook_book_detail_TextView);
        bookDescView.setText(book.getDesc());


    }

    /**
     * Close button handler. It behaves exactly like the system back button.
     */
    public void closeXonClick(View view) {
        onBackPressed();
    }
}
