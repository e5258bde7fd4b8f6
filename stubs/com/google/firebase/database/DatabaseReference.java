// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree.
package com.google.firebase.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DatabaseReference {

    private final Map<String, Object> mRoot;
    private final List<String> mPath;

    public interface CompletionListener {
        void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference);
    }

    DatabaseReference(Map<String, Object> root, List<String> path) {
        mRoot = root;
        mPath = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> path = new ArrayList<>(mPath);
        path.add(pathString);
        return new DatabaseReference(mRoot, path);
    }

    /**
     * A child under a new unique key.
     */
    public DatabaseReference push() {
        return child(UUID.randomUUID().toString());
    }

    /**
     * Creates the parent nodes as needed. Writing in memory cannot fail, so the error is null.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value, CompletionListener listener) {
        Map<String, Object> node = mRoot;
        for (String key : mPath.subList(0, mPath.size() - 1)) {
            if (!(node.get(key) instanceof Map)) {
                node.put(key, new HashMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(key);
        }
        node.put(mPath.get(mPath.size() - 1), value);
        listener.onComplete(null, this);
    }
}
