/*
 * Keeps an in-memory list of the collections Firestore reports for the signed-in user and runs a
 * registered callback after each snapshot. The instance is built during class initialization, so
 * the first call to initialize both stores the callback and starts the auth listener. Sign-in
 * replaces the Firestore listener with one for the new user id. Sign-out clears the list and
 * removes the listener.
 */
package com.dratebex.data.firestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.dratebex.infrastructure.Users;
import com.dratebex.infrastructure.analytics.LibroAnalytics;

import java.util.List;

public class SynchronizedCollectionDocuments {
    private static SynchronizedCollectionDocuments _instance = new SynchronizedCollectionDocuments();
    /**
     * Raw Function invoked with null after every successful snapshot, not only the first.
     * initialize must store it before any snapshot arrives, because it is called without a null
     * check.
     */
    private static Function _onInitialize;

    public static SynchronizedCollectionDocuments getInstance() {
        return _instance;
    }

    private FirebaseAuth mAuth;
    private List<CollectionDocument> mCollectionDocuments;
    private ListenerRegistration listenerRegistration;

    private SynchronizedCollectionDocuments() {
        mAuth = FirebaseAuth.getInstance();
        mAuth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    onAuthSuccess(firebaseAuth.getCurrentUser());
                } else {
                    mCollectionDocuments = null;
                    if (listenerRegistration != null) {
                        listenerRegistration.remove();
                        listenerRegistration = null;
                    }
                }
            }
        });
    }

    /**
     * Before returning the cached list, checks that the current user holds the role "owner" in
     * every collection; Preconditions.checkState throws IllegalStateException if any does not.
     * Returns null before the first snapshot and after sign-out.
     */
    @Nullable
    public List<CollectionDocument> getCollectionDocumentsForCurrentUser() {
        if (mCollectionDocuments != null) {
            for (CollectionDocument cd : mCollectionDocuments) {
                Preconditions.checkState("owner".equals(cd.getRoles().get(Users.getCurrentUserId())),
                        "User ID " + Users.getCurrentUserId() + " is not an ower of collection with id " + cd.getId() + ".");
            }
        }

        return mCollectionDocuments;
    }

    private void onAuthSuccess(FirebaseUser user) {
        String userId = user.getUid();

        // Removing the previous registration keeps the old user's listener from updating the list
        // after a change of user.
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }

        listenerRegistration = CollectionDocument.listen(userId, new EventListener<List<CollectionDocument>>() {
            @Override
            public void onEvent(@Nullable List<CollectionDocument> value, @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    LibroAnalytics.getInstance().traceError(e, "Error listening to collections in SynchronizedCollectionDocuments.");
                } else {
                    mCollectionDocuments = value;
                    _onInitialize.apply(null);
                }
            }
        });
    }

    public static void initialize(Function<Void, Void> onInitialize) {
        _onInitialize = onInitialize;
    }
}
