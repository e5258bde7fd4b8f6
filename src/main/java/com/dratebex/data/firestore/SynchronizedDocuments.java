package com.dratebex.data.firestore;

import com.dratebex.helpers.CollectionDocuments;
import com.google.common.base.Function;

/**
 * Utility class to instantiate all synchronized firestore documents in proper order.
 */
public final class SynchronizedDocuments {
    /**
     * User document first. Book documents are initialized only from the callback, after a
     * collection snapshot arrives. After every snapshot the callback also reports the current
     * collection, so the book cache and the book list follow it once the collections arrive.
     */
    public static void initialize() {
        SynchronizedUserDocument.initialize();
        SynchronizedCollectionDocuments.initialize(new Function<Void, Void>() {
            @Override
            public Void apply(Void input) {
                SynchronizedBookDocuments.initialize();
                CollectionDocuments.setCurrentCollectionDocument(CollectionDocuments.getCurrentCollectionDocument());
                return null;
            }
        });
    }
}
