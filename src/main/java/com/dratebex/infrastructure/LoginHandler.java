/*
 * Completes sign-in for a non-anonymous Firebase user. It loads the user's stored document, then
 * either writes initial data or updates the document, and reports the outcome through the caller's
 * listeners. The singleton holds no state of its own.
 */
package com.dratebex.infrastructure;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.base.Preconditions;
import com.dratebex.data.firestore.UserDocument;

public class LoginHandler {

    private static LoginHandler instance;

    private LoginHandler() { }

    /**
     * Precondition: a user must be signed in and not anonymous; otherwise Preconditions throws at
     * once, before any listener runs.
     */
    public void handleUserLogin(OnSuccessListener successListener,
                                OnFailureListener failureListener) {
        Preconditions.checkNotNull(Users.getFirebaseUser());
        Preconditions.checkState(!Users.getFirebaseUser().isAnonymous());

        UserDocument.load(
                Users.getCurrentUserId(),
                new OnSuccessListener<UserDocument>() {
                    @Override
                    public void onSuccess(UserDocument userDocument) {
                        // A null result means no stored document exists. The initial batch from
                        // Users.initializeUser is committed as one atomic write, so the user
                        // document and its default data are created together or not at all.
                        if (userDocument == null) {
                            // No user document yet, so create one
                            Users.initializeUser(Users.getCurrentUserId())
                                    .commit()
                                    .addOnFailureListener(failureListener)
                                    .addOnSuccessListener(successListener);
                        } else {
                            // Both branches report to the same listeners, so the caller cannot
                            // tell whether the document was created or updated.
                            userDocument.update()
                                    .addOnFailureListener(failureListener)
                                    .addOnSuccessListener(successListener);
                        }
                    }
                },
                new OnFailureListener() {
                    // A failed load is reported to the caller's failure listener.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        failureListener.onFailure(e);
                    }
                }
        );
    }

    public static LoginHandler instance() {
        if (instance == null) {
            instance = new LoginHandler();
        }
        return instance;
    }

}
