// Stand-in for Firebase Storage's StorageReference: a path to an object kept in memory.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class StorageReference {

    private final Map<String, byte[]> mObjects;
    private final String mPath;

    StorageReference(Map<String, byte[]> objects, String path) {
        mObjects = objects;
        mPath = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(mObjects, mPath.isEmpty() ? pathString : mPath + "/" + pathString);
    }

    /**
     * Replaces any object already at this path.
     */
    public Task<Void> putBytes(byte[] bytes) {
        mObjects.put(mPath, bytes.clone());
        return Tasks.forResult(null);
    }

    /**
     * Fails when there is no object here or it is larger than maxDownloadSizeBytes.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = mObjects.get(mPath);
        if (bytes == null) {
            return Tasks.forException(new Exception("No object at " + mPath));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new Exception("Object at " + mPath + " is larger than "
                    + maxDownloadSizeBytes + " bytes"));
        }
        return Tasks.forResult(bytes.clone());
    }
}
