package com.dratebex.ui.components.book;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratebex.data.firestore.BookDocument;
import com.dratebex.helpers.Bitmaps;
import com.dratebex.helpers.ImageViews;
import com.dratebex.infrastructure.image.GlideApp;
import com.dratebex.dratebex.R;

/**
 * Row holder for one BookDocument. It exposes the last bound document through a public field.
 */
public class BookViewHolder extends RecyclerView.ViewHolder {

    public BookDocument bookDocument;

    private final ImageView mCoverPhotoImageView;
    private final TextView mTitleField;
    private final TextView mAuthorField;

    public BookViewHolder(View itemView) {

        super(itemView);

        // get book view
        mCoverPhotoImageView = itemView.findViewById(R.id.book_CardView_ImageView);
        mTitleField = itemView.findViewById(R.id.book_title_TextView);
        mAuthorField = itemView.findViewById(R.id.book_author_TextView);


    }

    /**
     * Called again each time a recycled row is reused. A previous book's pending cover load is
     * cleared and every branch sets a cover, so a previous book's image is not left showing.
     */
    public void bind(BookDocument bookDocument) {

        this.bookDocument = bookDocument;
        GlideApp.with(itemView.getContext()).clear(mCoverPhotoImageView);

        Bitmap bitmap;

        // Book cover photo
        if (bookDocument.getUserUploadedPhoto() != null) {
            bitmap = Bitmaps.fromBlob(bookDocument.getUserUploadedPhoto());
            mCoverPhotoImageView.setImageBitmap(bitmap);
        }
        else if (bookDocument.getCoverPhotoUrl() != null) {

            // Same URL cleanup as the detail screen, so list and detail request the same image.
            String bookCoverPhotoUrl = ImageViews.removeEdgeCurl(bookDocument.getCoverPhotoUrl());

            // Load the image into the ImageView using the Glide library
            GlideApp.with(itemView.getContext())
                    .load(bookCoverPhotoUrl)
                    .into(mCoverPhotoImageView);
        }
        else {
            // With no uploaded photo and no URL, the row falls back to the default drawable.
            mCoverPhotoImageView.setImageResource(R.drawable.book_default);
        }

        // book title
        mTitleField.setText(bookDocument.getTitle());
        mAuthorField.setText(bookDocument.getAuthor());

    }
}
