/*
 * Lets the user type a book's title and optional author and pick an optional cover photo, then
 * saves it as a BookDocument. onClickCoverPhoto opens the image picker, whose result comes back
 * through onActivityResult; that method previews the image and keeps it in mPickerImage.
 * onClickSave checks the title, compresses the kept image into a Firestore Blob and hands the
 * document to saveBookDocument. saveBookDocument adds the author, saves, and finishes the screen
 * on success; each save outcome is traced as a manual import of one book.
 */
package com.dratebex.ui.components.add.manual;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.Blob;
import com.dratebex.data.firestore.BookDocument;
import com.dratebex.helpers.Bitmaps;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.infrastructure.image.GlideApp;
import com.dratebex.dratebex.R;
import com.dratebex.ui.components.add.BookAddAnalytics;

import java.io.IOException;

public class ManualAddActivity extends AppCompatActivity {
    private static String TAG = "ManualAddActivity";

    private ImageView mCoverPhotoImageView;
    private EditText mTitleEditText;
    private EditText mAuthorEditText;
    /**
     * Null until an image is picked. A later pick replaces it, so only the last chosen image is
     * uploaded.
     */
    private Image mPickerImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_add);

        mCoverPhotoImageView = findViewById(R.id.manualAddCoverPhotoImageView);
        mTitleEditText = findViewById(R.id.manualAddTitleEditText);
        mAuthorEditText = findViewById(R.id.manualAddAuthorEditText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the image picker are handled here; every result is still passed to
        // super below.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Get the picked image
            Image image = ImagePicker.getFirstImageOrNull(data);
            GlideApp.with(this).load(image.getPath()).into(mCoverPhotoImageView);
            mPickerImage = image;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickCoverPhoto(View view) {
        // Single-image mode, so at most one cover comes back.
        ImagePicker.create(this)
                .returnMode(ReturnMode.ALL)
                .toolbarImageTitle("Tap to select")
                .single()
                .start();
    }

    public void onClickSave(View view) {
        String title = mTitleEditText.getText().toString();
        // Only an empty string is rejected; a title made of spaces passes.
        if (title.isEmpty()) {
            Toasts.show(this, "Title cannot be empty!");
            return;
        }

        BookDocument bookDocument = new BookDocument();
        bookDocument.setTitle(title);

        // The image is read and compressed before saving. If that throws IOException, the error is
        // shown and the book is not saved at all.
        if (mPickerImage != null) {
            try {
                byte[] imageBytes = Bitmaps.getBytes(mPickerImage);
                Log.d(TAG, "Before compression image size: "+imageBytes.length);
                byte[] compressed = Bitmaps.compress(imageBytes);
                Log.d(TAG, "After compression image size: "+compressed.length);
                bookDocument.setUserUploadedPhoto(Blob.fromBytes(compressed));
                saveBookDocument(bookDocument);
            } catch (IOException e) {
                LibroErrors.logAndShow(this, e, "Cannot save image!");
            }
        } else {
            saveBookDocument(bookDocument);
        }
    }

    private void saveBookDocument(BookDocument bookDocument) {
        String author = mAuthorEditText.getText().toString();
        // An empty author field leaves the author unset rather than storing an empty string.
        if (!author.isEmpty()) {
            bookDocument.setAuthor(author);
        }

        bookDocument.save(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                ManualAddActivity.this.finish();
                BookAddAnalytics.traceBookImport(BookAddAnalytics.Source.MANUAL, 1, true);
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the screen stays open with its input, so the user can press save
                // again.
                BookAddAnalytics.traceBookImport(BookAddAnalytics.Source.MANUAL, 1, false);
                LibroErrors.logAndShow(ManualAddActivity.this, e, "Error saving book: "+e.getLocalizedMessage());
            }
        });
    }
}
