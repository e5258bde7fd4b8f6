// Stand-in for Firebase Storage's FirebaseStorage: objects kept in memory by path.
package com.google.firebase.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {

    private static final FirebaseStorage sInstance = new FirebaseStorage();

    private final Map<String, byte[]> mObjects = new ConcurrentHashMap<>();

    public static FirebaseStorage getInstance() {
        return sInstance;
    }

    public StorageReference getReference() {
        return new StorageReference(mObjects, "");
    }
}
