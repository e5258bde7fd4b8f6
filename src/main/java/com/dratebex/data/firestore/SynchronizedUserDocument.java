/*
 * Caches the signed-in user's UserDocument, loaded on each sign-in, and queues callbacks that wait
 * for it. onLoadOnce answers at once from the cache or adds the callback to a list. A successful
 * load for the user who is still current fills the cache, runs every queued callback and empties
 * the list. Sign-out and load failure clear the cache but leave the queue alone, so waiting
 * callbacks stay until a later successful load.
 */
package com.dratebex.data.firestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.base.Preconditions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dratebex.infrastructure.Users;

import java.util.ArrayList;

public class SynchronizedUserDocument {
    private static SynchronizedUserDocument _instance = new SynchronizedUserDocument();

    public static SynchronizedUserDocument getInstance() {
        return _instance;
    }

    private FirebaseAuth mAuth;
    private UserDocument mCurrentUserDocument;
    private ArrayList<OnSuccessListener<UserDocument>> mOnLoadListeners;

    /**
     * Throws IllegalStateException if the cached document's id differs from
     * Users.getCurrentUserId, so a document from another account is not handed out.
     */
    @Nullable
    public UserDocument getCurrentUserDocument() {
        if (mCurrentUserDocument != null) {
            Preconditions.checkState(Users.getCurrentUserId().equals(mCurrentUserDocument.getId()),
                    "User ID " + Users.getCurrentUserId() + " does not match synchronized user document id " + mCurrentUserDocument.getId() + ".");
        }

        return mCurrentUserDocument;
    }

    /**
     * The callback runs either now or on the next successful load, and at most once.
     */
    public void onLoadOnce(OnSuccessListener<UserDocument> listener) {
        if (getCurrentUserDocument() != null) {
            listener.onSuccess(getCurrentUserDocument());
        } else {
            mOnLoadListeners.add(listener);
        }
    }

    private SynchronizedUserDocument() {
        mAuth = FirebaseAuth.getInstance();
        mAuth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    onAuthSuccess(firebaseAuth.getCurrentUser());
                } else {
                    mCurrentUserDocument = null;
                }
            }
        });

        mOnLoadListeners = new ArrayList<>();
    }

    private void onAuthSuccess(FirebaseUser user) {
        String userId = user.getUid();
        UserDocument.load(userId, new OnSuccessListener<UserDocument>() {
            @Override
            public void onSuccess(UserDocument userDocument) {
                // A load that ends after a sign-out or a switch of user is not cached.
                if (mAuth.getCurrentUser() == null || !userId.equals(mAuth.getCurrentUser().getUid())) {
                    return;
                }
                mCurrentUserDocument = userDocument;

                // Queued callbacks run in the order they were added, and the list is cleared only
                // after all of them have run.
                for (OnSuccessListener<UserDocument> listener : mOnLoadListeners) {
                    listener.onSuccess(userDocument);
                }

                mOnLoadListeners.clear();
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mCurrentUserDocument = null;
            }
        });
    }

    public static void initialize() {

    }
}
