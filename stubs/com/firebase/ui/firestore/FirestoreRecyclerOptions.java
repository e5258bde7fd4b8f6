// Stand-in for FirebaseUI Firestore's FirestoreRecyclerOptions: the query and parser of an adapter.
package com.firebase.ui.firestore;

import com.google.firebase.firestore.Query;

public class FirestoreRecyclerOptions<T> {
    final Query query;
    final SnapshotParser<T> parser;

    private FirestoreRecyclerOptions(Query query, SnapshotParser<T> parser) {
        this.query = query;
        this.parser = parser;
    }

    public static class Builder<T> {
        private Query query;
        private SnapshotParser<T> parser;

        public Builder<T> setQuery(Query query, SnapshotParser<T> parser) {
            this.query = query;
            this.parser = parser;
            return this;
        }

        public FirestoreRecyclerOptions<T> build() {
            // Unlike FirebaseUI, whose build throws if setQuery was never called, this keeps a
            // null query and parser.
            return new FirestoreRecyclerOptions<>(query, parser);
        }
    }
}
