/*
 * Wraps Firebase Storage byte upload and download, attaching the caller's success and failure
 * listeners to the returned task.
 */
package com.dratebex.helpers;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;

/**
 * Helpers for Firebase Storages interaction.
 */

public final class FirebaseStorages {

    public static void writeToStorage(StorageReference storageReference, byte[] bytes,
                                      OnSuccessListener onSuccessListener,
                                      OnFailureListener onFailureListener) {

        // Uploads the array as the object's whole contents; the raw-typed success listener
        // receives the upload's task snapshot.
        storageReference.putBytes(bytes)
                .addOnFailureListener(onFailureListener)
                .addOnSuccessListener(onSuccessListener);
    }

    /**
     * The download task fails, rather than truncating, when the stored object is larger than the
     * size limit.
     */
    public static void readFromStorage(StorageReference storageReference,
                                       OnSuccessListener<byte[]> onSuccessListener,
                                       OnFailureListener onFailureListener) {
        // Download at most 1 MiB.
        storageReference.getBytes(1048576L)
                .addOnFailureListener(onFailureListener)
                .addOnSuccessListener(onSuccessListener);
    }
}
