/*
 * Keeps an in-memory list of the book documents in the current collection, following sign-in,
 * sign-out and changes of the current collection. The single instance is created when the class is
 * initialized, and its constructor registers the auth and collection-change listeners. The empty
 * initialize lets a caller force that class initialization. Each trigger runs updateListener,
 * which replaces the Firestore listener whose snapshots refill the cached list.
 */
package com.dratebex.data.firestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.dratebex.helpers.CollectionDocuments;
import com.dratebex.infrastructure.analytics.LibroAnalytics;

import java.util.List;

public final class SynchronizedBookDocuments {
    /**
     * Created eagerly during class initialization, so calling getInstance or initialize is enough
     * to start the listeners.
     */
    private static SynchronizedBookDocuments _instance = new SynchronizedBookDocuments();

    public static SynchronizedBookDocuments getInstance() {
        return _instance;
    }

    private FirebaseAuth mAuth;
    private List<BookDocument> mBookDocuments;
    private ListenerRegistration listenerRegistration;

    /**
     * Resubscribes on every sign-in and on every change of the current collection. Sign-out drops
     * the cached list and its listener.
     */
    private SynchronizedBookDocuments() {
        mAuth = FirebaseAuth.getInstance();
        mAuth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    updateListener();
                } else {
                    mBookDocuments = null;
                    if (listenerRegistration != null) {
                        listenerRegistration.remove();
                        listenerRegistration = null;
                    }
                }
            }
        });
        CollectionDocuments.addChangeListener(new CollectionDocuments.EventListener() {
            @Override
            public void onEvent(@Nullable CollectionDocument value) {
                updateListener();
            }
        });
    }

    /**
     * Removes the old listener first, so only one snapshot listener writes mBookDocuments at a
     * time. With no current collection it returns without a new listener and leaves the cached
     * list as it was.
     */
    private void updateListener() {
        if (listenerRegistration != null) {
            listenerRegistration.remove();
            listenerRegistration = null;
        }

        String currentCollectionId = CollectionDocuments.getCurrentCollectionId();

        if (currentCollectionId == null) {
            return;
        }

        listenerRegistration = BookDocument.listenAll(currentCollectionId, new EventListener<List<BookDocument>>() {
            @Override
            public void onEvent(@Nullable List<BookDocument> value, @Nullable FirebaseFirestoreException e) {
                // An error is only logged; the list cached earlier is kept.
                if (e != null) {
                    LibroAnalytics.getInstance().traceError(e, "Error listening to collections in SynchronizedCollectionDocuments.");
                } else {
                    mBookDocuments = value;
                }
            }
        });
    }

    @Nullable
    public List<BookDocument> getCurrentBookDocuments() {
        return mBookDocuments;
    }

    public static void initialize() {

    }
}
