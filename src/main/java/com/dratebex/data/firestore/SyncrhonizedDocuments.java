package com.dratebex.data.firestore;

import com.google.common.base.Function;

/**
 * Utility class to instantiate all synchronized firestore documents in proper order.
 */
public final class SyncrhonizedDocuments {
    /**
     * User document first. Book documents are initialized only from the callback, after a
     * collection snapshot arrives.
     */
    public static void initialize() {
        SynchronizedUserDocument.initialize();
        SynchronizedCollectionDocuments.initialize(new Function<Void, Void>() {
            @Override
            public Void apply(Void input) {
                SynchronizedBookDocuments.initialize();
                return null;
            }
        });
    }
}
