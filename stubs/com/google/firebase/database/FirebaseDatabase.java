// Stand-in for Firebase Realtime Database's FirebaseDatabase: a tree kept in memory.
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase sInstance = new FirebaseDatabase();

    private final Map<String, Object> mRoot = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(mRoot, Collections.<String>emptyList());
    }
}
