/*
 * Converts an entity between three forms: an Android Parcel, the map written to Firestore, and
 * Firestore references and queries. writeToParcel writes the id, user id and type name in that
 * order, and the Parcel constructor reads them back in the same order. getDictionary leaves out
 * the id, because it names the document instead. The static query methods all go through
 * getCollectionReference.
 */
package com.dratebex.data.firestore;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.common.collect.Maps;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Map;

/**
 * A party that holds assets, stored at entities/{id}: a user or a nook. It is also read with
 * toObject, so its getters and setters match the stored keys; the id is the document key.
 */
public class EntityDocument implements Parcelable {

    public enum Type {
        USER,
        NOOK
    }

    private String id;
    private String userId;
    private Type type;

    /**
     * Firestore's toObject needs this no-argument constructor and fills the fields through the
     * setters.
     */
    public EntityDocument() {
    }

    /**
     * Reads must follow the order writeToParcel writes. Swapping two reads would silently put one
     * string into the other field. A null name becomes a null type because Type.valueOf throws on
     * null.
     */
    protected EntityDocument(Parcel in) {
        id = in.readString();
        userId = in.readString();
        String typeName = in.readString();
        type = typeName == null ? null : Type.valueOf(typeName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        // The type travels by its constant name, so renaming an enum constant breaks parcels
        // written before the rename.
        dest.writeString(type == null ? null : type.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this to rebuild instances, and it delegates to the Parcel constructor.
     */
    public static final Creator<EntityDocument> CREATOR = new Creator<EntityDocument>() {
        @Override
        public EntityDocument createFromParcel(Parcel in) {
            return new EntityDocument(in);
        }

        @Override
        public EntityDocument[] newArray(int size) {
            return new EntityDocument[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Null fields are left out; the type is stored by name.
     */
    public Map<String, Object> getDictionary() {
        Map<String, Object> data = Maps.newHashMap();

        if (userId != null) {
            data.put("userId", userId);
        }
        if (type != null) {
            data.put("type", type.name());
        }
        // Passes the same map to MetaDocument.setMeta before returning it, so whatever that sets
        // is stored alongside userId and type.
        MetaDocument.setMeta(data);

        return data;
    }

    // QUERY METHODS

    public static CollectionReference getCollectionReference() {
        return FirebaseFirestore.getInstance().collection("entities");
    }

    public static DocumentReference getDocumentReference(@NonNull String id) {
        return EntityDocument.getCollectionReference().document(id);
    }

    /**
     * A missing entity comes back as a snapshot whose getData() is null.
     */
    public static Task<DocumentSnapshot> load(@NonNull String id) {
        return EntityDocument.getDocumentReference(id).get();
    }

    public static Task<QuerySnapshot> loadForUserId(@NonNull String userId) {
        // Matches the userId key that getDictionary writes. An entity saved with a null userId has
        // no such field, so this query never returns it.
        return EntityDocument.getCollectionReference().whereEqualTo("userId", userId).get();
    }
}
