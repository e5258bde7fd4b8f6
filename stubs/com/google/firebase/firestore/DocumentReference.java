// Stand-in for Firestore's DocumentReference: a document path in the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/**
 * Each call finishes at once against the in-memory store, and update stores a dotted key as it is,
 * where Firestore treats it as a nested field path.
 */
public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<Void> set(Object data) {
        return db.batch().set(this, data).commit();
    }

    public Task<Void> update(Map<String, Object> data) {
        return db.batch().update(this, data).commit();
    }

    public Task<Void> delete() {
        return db.batch().write(this, null, false).commit();
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(db.snapshot(this));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(new FirebaseFirestore.Watch<DocumentSnapshot>(listener) {
            @Override
            DocumentSnapshot snapshot() {
                return db.snapshot(DocumentReference.this);
            }
        });
    }
}
