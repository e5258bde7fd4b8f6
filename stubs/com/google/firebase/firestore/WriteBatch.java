// Stand-in for Firestore's WriteBatch: writes applied together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Queues writes and hands them to the store on commit, with no guard against use after commit,
 * where Firestore throws IllegalStateException.
 */
public class WriteBatch {
    private final FirebaseFirestore db;
    private final List<Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch set(DocumentReference ref, Object data) {
        return write(ref, data, false);
    }

    public WriteBatch update(DocumentReference ref, Map<String, Object> data) {
        return write(ref, data, true);
    }

    WriteBatch write(DocumentReference ref, Object data, boolean update) {
        writes.add(new Write(ref.path, data, update));
        return this;
    }

    public Task<Void> commit() {
        return db.apply(writes);
    }

    /** Replaces (data), merges top-level keys into (update) or deletes (null data) one document. */
    static final class Write {
        final String path;
        final Object data;
        final boolean update;

        Write(String path, Object data, boolean update) {
            this.path = path;
            this.data = data;
            this.update = update;
        }
    }
}
