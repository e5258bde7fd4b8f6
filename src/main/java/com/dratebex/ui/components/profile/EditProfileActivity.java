/*
 * Loads the signed-in user's profile document through a live listener, shows its photo and display
 * name, and writes edits back whenever the activity pauses. Each listener event stores the latest
 * snapshot in mProfileDocument and redraws the screen through updateUI. A photo chosen in the
 * image picker comes back through onActivityResult, which shows a preview and holds the image in
 * mPickerImage. On pause, saveProfileDocument copies the typed name into the document and, if an
 * image was picked, uploads it to storage before updating the document. The listener is removed in
 * onDestroy.
 */
package com.dratebex.ui.components.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.dratebex.data.firestore.ProfileDocument;
import com.dratebex.helpers.Bitmaps;
import com.dratebex.helpers.ImageViews;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.infrastructure.Users;
import com.dratebex.infrastructure.image.GlideApp;
import com.dratebex.dratebex.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import javax.annotation.Nullable;

public class EditProfileActivity extends AppCompatActivity {

    private static String TAG = "EditProfileActivity";
    private Button mCloseButton;
    private CircleImageView mProfileImageView;
    private EditText mDisplayNameEditText;

    /**
     * Kept so onDestroy can detach the listener; it is set to null after removal so a later
     * removal is skipped.
     */
    private ListenerRegistration mProfileListenerRegistration;
    /**
     * Latest snapshot from the listener. It is null until the first event arrives or when no
     * document exists, and saving is skipped while it is null.
     */
    private ProfileDocument mProfileDocument;

    /**
     * Image picked during this session; when it is non-null, saveProfileDocument uploads it before
     * marking the document as having a photo.
     */
    private Image mPickerImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        mCloseButton = findViewById(R.id.editProfileCloseButton);

        mProfileImageView = findViewById(R.id.editProfileProfileImageView);

        mDisplayNameEditText = findViewById(R.id.editProfileEditText);

        //when the document is changed it reports back, and mProfileDocument be set up
        mProfileListenerRegistration = ProfileDocument.listen(Users.getCurrentUserId(), new EventListener<ProfileDocument>() {
            @Override
            public void onEvent(@Nullable ProfileDocument profileDocument, @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    //report the loading error and keep the current state
                    LibroErrors.logAndShow(EditProfileActivity.this, e, "Error loading profile data!");
                    return;
                }

                // Each event replaces the held document, and updateUI then rewrites the name
                // field, so text typed before a later event is replaced by the stored name.
                mProfileDocument = profileDocument;
                updateUI();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here writes the edits whenever the activity leaves the foreground, including
        // after the close button calls finish().
        saveProfileDocument();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //if listener was set
        if (mProfileListenerRegistration != null) {
            //remove the listener and set it to null
            mProfileListenerRegistration.remove();
            mProfileListenerRegistration = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // shouldHandle filters results so only the picker's result is processed; any other request
        // goes straight to super.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);
            GlideApp.with(this).load(image.getPath()).into(mProfileImageView);
            // The preview is shown right away, but the upload waits for the next pause.
            mPickerImage = image;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickPhoto(View view) {
        // single() limits the choice to one image, which fits reading only the first image in
        // onActivityResult.
        ImagePicker.create(this)
                .returnMode(ReturnMode.ALL)
                .toolbarImageTitle("Tap to select")
                .single()
                .start();
    }

    //shows the profile document, or defaults when there is none
    private void updateUI() {
        if (mProfileDocument == null) {
            mProfileImageView.setImageResource(R.drawable.default_profile);
            mDisplayNameEditText.setText(null);

        } else {
            // Boolean.TRUE.equals treats a null flag as false. The stored photo takes priority
            // over the Facebook picture, and when neither exists the view keeps its current image.
            if (Boolean.TRUE.equals(mProfileDocument.getHasProfilePhoto())) {
                ProfileDocument.loadProfileImage(this, Users.getCurrentUserId(), mProfileImageView);
            } else if (mProfileDocument.getFacebookId() != null) {
                GlideApp.with(this)
                        .load(ImageViews.getFacebookProfileImageUrl(mProfileDocument.getFacebookId()))
                        .into(mProfileImageView);
            }
            mDisplayNameEditText.setText(mProfileDocument.getDisplayName());
        }
    }

    private void saveProfileDocument() {
        //nothing to save while the profile is not loaded
        if (mProfileDocument == null) {
            return;
        }
        // The name is copied from the field on every save, even when only the photo changed.
        mProfileDocument.setDisplayName(mDisplayNameEditText.getText().toString());

        if (mPickerImage != null) {
            try {
                // The image is read into bytes and compressed before upload; an IOException goes
                // to the catch below, so neither the upload nor the document update happens.
                byte[] imageBytes = Bitmaps.getBytes(mPickerImage);
                Log.d(TAG, "Before compression image size: " + imageBytes.length);
                imageBytes = Bitmaps.compress(imageBytes);
                Log.d(TAG, "After compression image size: " + imageBytes.length);

                ProfileDocument.writeProfileImageToStorage(Users.getCurrentUserId(), imageBytes, new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object o) {
                                // The photo flag is set to true only here, after the storage write
                                // succeeds.
                                updateProfileDocument(true);
                            }
                        }, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                LibroErrors.logAndShow(EditProfileActivity.this, e, "Cannot save image!");
                            }
                        }
                );

            }catch (IOException e) {
                LibroErrors.logAndShow(this, e, "Cannot save image!");
            }
        } else {
            // With no new image, the existing flag is kept, and a null flag is written as false.
            updateProfileDocument(Boolean.TRUE.equals(mProfileDocument.getHasProfilePhoto()));
        }
    }

    private void updateProfileDocument(boolean hasProfilePhoto) {
        mProfileDocument.setHasProfilePhoto(hasProfilePhoto);
        // The success callback does nothing; only failures are reported to the user.
        mProfileDocument.update(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                LibroErrors.logAndShow(EditProfileActivity.this, e, "Error saving profile data!");
            }
        });
    }

    public void onClickClose(View view) {
        // finish() leads to onPause, which saves the profile before the activity closes.
        finish();
    }

}
