/*
 * Models a user record in the Firestore "users" collection and converts it between three forms: a
 * Firestore field map, an Android Parcel, and this object. load fetches a document by id, builds
 * the object from its data map and sets its id from the snapshot. update writes getDictionary()
 * back to the same document, so the id must be set first. The Parcel form carries id, email,
 * facebookId, phoneNumber, lastLoginTimestamp and metaDocument, in a fixed order shared by the
 * Parcel constructor and writeToParcel.
 */
package com.dratebex.data.firestore;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.Maps;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

public class UserDocument implements Parcelable {

    /**
     * Lets Android rebuild instances from a Parcel through the protected Parcel constructor.
     */
    public static final Creator<UserDocument> CREATOR = new Creator<UserDocument>() {
        @Override
        public UserDocument createFromParcel(Parcel in) {
            return new UserDocument(in);
        }

        @Override
        public UserDocument[] newArray(int size) {
            return new UserDocument[size];
        }
    };

    private String id;
    private String email;
    private String facebookId;
    private String phoneNumber;
    private Map<String, Boolean> collectionIds;
    private Timestamp lastLoginTimestamp;
    /**
     * Nested metadata, read from and written to the "meta" key of the field map.
     */
    private MetaDocument metaDocument;

    public UserDocument() {
    }

    /**
     * Builds the object from a Firestore data map, and absent or null keys leave the matching
     * field null. The id is not in the map and must be set afterwards, as load does.
     */
    public UserDocument(@NonNull Map<String, Object> dictionary) {
        if (dictionary.get("email") != null)
            email = (String) dictionary.get("email");

        if (dictionary.get("facebookId") != null)
            facebookId = (String) dictionary.get("facebookId");

        if (dictionary.get("phoneNumber") != null)
            phoneNumber = (String) dictionary.get("phoneNumber");

        if (dictionary.get("collectionIds") != collectionIds) {
            collectionIds = (Map<String, Boolean>) dictionary.get("collectionIds");
        }

        if (dictionary.get("lastLoginTimestamp") != null) {
            lastLoginTimestamp = (Timestamp) dictionary.get("lastLoginTimestamp");
        }

        // The nested map under "meta" is wrapped in a MetaDocument rather than stored raw.
        if (dictionary.get("meta") != null) {
            metaDocument = new MetaDocument((Map<String, Object>) dictionary.get("meta"));
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * shift every later value into the wrong field.
     */
    protected UserDocument(Parcel in) {
        id = in.readString();
        email = in.readString();
        facebookId = in.readString();
        phoneNumber = in.readString();
        lastLoginTimestamp = in.readParcelable(Timestamp.class.getClassLoader());
        metaDocument = in.readParcelable(MetaDocument.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(facebookId);
        dest.writeString(phoneNumber);
        dest.writeParcelable(lastLoginTimestamp, flags);
        dest.writeParcelable(metaDocument, flags);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setLastLoginTimestamp(Timestamp lastLoginTimestamp) {
        this.lastLoginTimestamp = lastLoginTimestamp;
    }

    public Timestamp getLastLoginTimestamp() {
        return lastLoginTimestamp;
    }

    public Map<String, Boolean> getCollectionIds() {
        return collectionIds;
    }

    public void setCollectionIds(Map<String, Boolean> collectionIds) {
        this.collectionIds = collectionIds;
    }

    /**
     * Builds the map sent to Firestore, omitting null fields so that an update leaves those stored
     * fields untouched.
     */
    public Map<String, Object> getDictionary() {
        Map<String, Object> dictionary = Maps.newHashMap();

        if (email != null) dictionary.put("email", email);
        if (facebookId != null) dictionary.put("facebookId", facebookId);
        if (phoneNumber != null) dictionary.put("phoneNumber", phoneNumber);
        if (collectionIds != null) dictionary.put("collectionIds", collectionIds);
        // Always written as the server-assigned timestamp placeholder, so the value held in
        // lastLoginTimestamp is never sent.
        dictionary.put("lastLoginTimestamp", FieldValue.serverTimestamp());

        if (metaDocument != null) {
            dictionary.put("meta", metaDocument.getDictionary());
        }

        MetaDocument.setMeta(dictionary);

        return dictionary;
    }

    /**
     * Writes the fields from getDictionary() to the existing document named by id; a Firestore
     * update fails if that document does not exist.
     */
    public Task<Void> update() {
        return FirebaseFirestore.getInstance()
                .collection("users")
                .document(id)
                .update(getDictionary());
    }

    public static DocumentReference getDocumentReference(@NonNull String id) {
        return FirebaseFirestore.getInstance()
                .collection("users")
                .document(id);
    }

    /**
     * Fetches the user document once. successListener receives null when the snapshot has no data,
     * for example when the document does not exist, and failureListener receives any fetch error.
     */
    public static void load(@NonNull String id,
                            final OnSuccessListener<UserDocument> successListener,
                            OnFailureListener failureListener) {
        getDocumentReference(id)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.getData() == null) {
                            successListener.onSuccess(null);
                        } else {
                            UserDocument userDocument =
                                    new UserDocument(documentSnapshot.getData());
                            // The snapshot id is copied in because the data map does not contain
                            // it.
                            userDocument.setId(documentSnapshot.getId());

                            successListener.onSuccess(userDocument);
                        }
                    }
                })
                .addOnFailureListener(failureListener);
    }
}
