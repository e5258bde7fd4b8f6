/*
 * Maps a user profile between its Firestore document in the "profiles" collection and a Java
 * object, and locates the profile photo in Firebase Storage. Reads come in through load, listen or
 * fromSnapshot, which build the object from the snapshot's map and attach the document id. Writes
 * go out through save or update, which send getDictionary after MetaDocument.setMeta has stamped
 * it. Each photo helper derives the same storage path from the document id and hands it to
 * FirebaseStorages or Glide.
 */
package com.dratebex.data.firestore;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.Maps;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.dratebex.helpers.FirebaseStorages;

import java.util.Map;

import javax.annotation.Nullable;

public final class ProfileDocument {
    /**
     * Not stored inside the document map; it comes from the snapshot id in fromSnapshot or from
     * setId, and update relies on it.
     */
    private String id;
    private String displayName;
    private Boolean hasProfilePhoto;
    private String facebookId;
    private MetaDocument metaDocument;

    public ProfileDocument() {
    }

    /**
     * Takes each field whose key is present; the id is not part of the map. A "meta" entry becomes
     * a MetaDocument, so its create stamps survive a later write.
     */
    public ProfileDocument(@NonNull Map<String,Object> doc) {
        if (doc.containsKey("displayName")) {
            this.displayName = (String) doc.get("displayName");
        }

        if (doc.containsKey("hasProfilePhoto")) {
            this.hasProfilePhoto = (Boolean) doc.get("hasProfilePhoto");
        }

        if (doc.containsKey("facebookId")) {
            this.facebookId = (String) doc.get("facebookId");
        }

        if (doc.containsKey("meta")) {
            this.metaDocument = new MetaDocument((Map<String,Object>) doc.get("meta"));
        }
    }

    /**
     * Collects the non-null fields, then lets MetaDocument.setMeta stamp the "meta" entry. With no
     * metaDocument, the entry becomes the new-document template with both create and update
     * stamps. With one, its copied map keeps the create stamps and gets fresh update stamps.
     */
    public Map<String, Object> getDictionary() {
        Map<String, Object> doc = Maps.newHashMap();

        if (this.displayName != null) {
            doc.put("displayName", this.displayName);
        }

        if (this.hasProfilePhoto != null) {
            doc.put("hasProfilePhoto", this.hasProfilePhoto);
        }

        if (this.facebookId != null) {
            doc.put("facebookId", this.facebookId);
        }

        if (this.metaDocument != null) {
            doc.put("meta", this.metaDocument.getDictionary());
        }

        MetaDocument.setMeta(doc);

        return doc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Boolean getHasProfilePhoto() {
        return hasProfilePhoto;
    }

    public void setHasProfilePhoto(Boolean hasProfilePhoto) {
        this.hasProfilePhoto = hasProfilePhoto;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public MetaDocument getMetaDocument() {
        return metaDocument;
    }

    public void setMetaDocument(MetaDocument metaDocument) {
        this.metaDocument = metaDocument;
    }

    /**
     * Writes the whole dictionary to the document with the given id, replacing whatever is stored
     * there; this.id is neither read nor changed.
     */
    public void save(String id, OnSuccessListener successListener, OnFailureListener failureListener) {
        ProfileDocument.getDocumentReference(id).set(this.getDictionary())
                .addOnSuccessListener(successListener)
                .addOnFailureListener(failureListener);
    }

    /**
     * Sends only the keys in the dictionary to the document named by this.id, so the object must
     * come from fromSnapshot or have had setId called. Firestore fails the update if the document
     * does not exist. The "meta" key is replaced as a whole, so keeping the stored create stamps
     * needs metaDocument loaded.
     */
    public void update(OnSuccessListener successListener, OnFailureListener failureListener) {
        ProfileDocument.getDocumentReference(this.id).update(this.getDictionary())
                .addOnSuccessListener(successListener)
                .addOnFailureListener(failureListener);
    }

    /**
     * Returns null when the snapshot is null or the document does not exist (getData is null), so
     * load and listen then pass null to their callers.
     */
    public static ProfileDocument fromSnapshot(DocumentSnapshot snapshot) {
        if (snapshot != null && snapshot.getData() != null) {
            ProfileDocument result = new ProfileDocument(snapshot.getData());
            result.setId(snapshot.getId());
            return result;
        }

        return null;
    }

    public static CollectionReference getCollectionReference() {
        return FirebaseFirestore.getInstance().collection("profiles");
    }

    public static DocumentReference getDocumentReference(String id) {
        return ProfileDocument.getCollectionReference().document(id);
    }

    public static void load(String entityId, final OnSuccessListener<ProfileDocument> successListener, OnFailureListener failureListener) {
        ProfileDocument.getDocumentReference(entityId).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        successListener.onSuccess(ProfileDocument.fromSnapshot(documentSnapshot));
                    }
                })
                .addOnFailureListener(failureListener);
    }

    /**
     * On a listener error Firestore passes a null snapshot, so the caller gets a null profile
     * together with the exception. The caller must remove the returned registration to stop
     * listening.
     */
    public static ListenerRegistration listen(String id, final EventListener<ProfileDocument> profileDocumentEventListener) {
        return ProfileDocument.getDocumentReference(id).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException e) {
                profileDocumentEventListener.onEvent(ProfileDocument.fromSnapshot(value), e);
            }
        });
    }

    /**
     * Builds the path images/profilePhotos/<documentId>/profilePhoto.jpg, which the write, read
     * and Glide helpers below all share.
     */
    public static StorageReference getProfileImageStorageReference(String documentId) {
        return FirebaseStorage.getInstance().getReference().child("images").child("profilePhotos").child(documentId).child("profilePhoto.jpg");
    }

    public static void writeProfileImageToStorage(String documentId, byte[] imageBytes, OnSuccessListener successListener, OnFailureListener failureListener) {
        FirebaseStorages.writeToStorage(getProfileImageStorageReference(documentId), imageBytes, successListener, failureListener);
    }

    public static void readProfileImageFromStorage(String documentId, OnSuccessListener<byte[]> successListener, OnFailureListener failureListener) {
        FirebaseStorages.readFromStorage(getProfileImageStorageReference(documentId), successListener, failureListener);
    }

    public static void loadProfileImage(Context context, String documentId, ImageView view) {
        Glide.with(context).load(getProfileImageStorageReference(documentId)).into(view);
    }
}
