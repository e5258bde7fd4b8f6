/*
 * Maps one asset between three forms: a Firestore map (the map constructor and getDictionary), a
 * Parcel (the Parcel constructor and writeToParcel), and a Java object. Static helpers give the
 * collection and document references and run reads. Reads go through fromSnapshot, which builds
 * from the map and then sets id from the snapshot key. Writes go through getDictionary, which save
 * and update both use. Only the fields in the map form are written to Firestore; id travels in the
 * Parcel but never in the map.
 */
package com.dratebex.data.firestore;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * A lendable item stored at assets/{id}, held by one entity at a time. The id is the document key
 * and never a field; "meta" goes through MetaDocument.
 */
public class AssetDocument implements Parcelable {

    /**
     * Stored as the constant's name, so "BOOK" is the only value the map constructor accepts.
     */
    public enum Type {
        BOOK
    }

    /**
     * Not read by the map constructor and not written by getDictionary. It comes only from
     * fromSnapshot, setId or a Parcel.
     */
    private String id;
    private String assetId;
    private String creatorEntityId;
    private String currentHoldingEntityId;
    private String name;
    private Type type;
    private BookDocument assetData;
    private MetaDocument metaDocument;

    public AssetDocument() {
    }

    /**
     * Absent or null keys leave the field null. "type" is stored by name and "assetData" as a
     * nested book map.
     */
    public AssetDocument(@NonNull Map<String, Object> data) {
        if (data.get("assetId") != null) {
            this.assetId = (String) data.get("assetId");
        }
        if (data.get("creatorEntityId") != null) {
            this.creatorEntityId = (String) data.get("creatorEntityId");
        }
        if (data.get("currentHoldingEntityId") != null) {
            this.currentHoldingEntityId = (String) data.get("currentHoldingEntityId");
        }
        if (data.get("name") != null) {
            this.name = (String) data.get("name");
        }
        if (data.get("type") != null) {
            // Type.valueOf throws IllegalArgumentException for any stored name other than "BOOK",
            // so the whole constructor fails.
            this.type = Type.valueOf((String) data.get("type"));
        }
        if (data.get("assetData") != null) {
            // Unchecked cast: a non-map value under "assetData" throws ClassCastException here.
            this.assetData = new BookDocument((Map<String, Object>) data.get("assetData"));
        }
        if (data.get("meta") != null) {
            this.metaDocument = new MetaDocument((Map<String, Object>) data.get("meta"));
        }
    }

    /**
     * Read order must match writeToParcel exactly.
     */
    protected AssetDocument(Parcel in) {
        id = in.readString();
        assetId = in.readString();
        creatorEntityId = in.readString();
        currentHoldingEntityId = in.readString();
        name = in.readString();
        String typeName = in.readString();
        // writeToParcel writes null for a null type, and that null is restored here instead of
        // being passed to valueOf.
        type = typeName == null ? null : Type.valueOf(typeName);
        // Each nested document is read with its own class's loader. A null written by
        // writeParcelable comes back as null.
        assetData = in.readParcelable(BookDocument.class.getClassLoader());
        metaDocument = in.readParcelable(MetaDocument.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(assetId);
        dest.writeString(creatorEntityId);
        dest.writeString(currentHoldingEntityId);
        dest.writeString(name);
        dest.writeString(type == null ? null : type.name());
        dest.writeParcelable(assetData, flags);
        dest.writeParcelable(metaDocument, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    /**
     * Android unparcels through this public static field named CREATOR; without it, AssetDocument
     * cannot be read back from a Parcel.
     */
    public static final Creator<AssetDocument> CREATOR = new Creator<AssetDocument>() {
        @Override
        public AssetDocument createFromParcel(Parcel in) {
            return new AssetDocument(in);
        }

        @Override
        public AssetDocument[] newArray(int size) {
            return new AssetDocument[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setCreatorEntityId(String creatorEntityId) {
        this.creatorEntityId = creatorEntityId;
    }

    public String getCurrentHoldingEntityId() {
        return currentHoldingEntityId;
    }

    public void setCurrentHoldingEntityId(String currentHoldingEntityId) {
        this.currentHoldingEntityId = currentHoldingEntityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public BookDocument getAssetData() {
        return assetData;
    }

    public void setAssetData(BookDocument assetData) {
        this.assetData = assetData;
    }

    public MetaDocument getMetaDocument() {
        return metaDocument;
    }

    /**
     * Null fields are left out of the map.
     */
    public Map<String, Object> getDictionary() {
        // For example, a document with only name "Dune" and type BOOK gives {"name": "Dune",
        // "type": "BOOK"} before setMeta runs; id never appears.
        Map<String, Object> data = Maps.newHashMap();

        if (assetId != null) {
            data.put("assetId", assetId);
        }
        if (creatorEntityId != null) {
            data.put("creatorEntityId", creatorEntityId);
        }
        if (currentHoldingEntityId != null) {
            data.put("currentHoldingEntityId", currentHoldingEntityId);
        }
        if (name != null) {
            data.put("name", name);
        }
        if (type != null) {
            data.put("type", type.name());
        }
        if (assetData != null) {
            // The nested BookDocument is stored as a nested map, which is what makes the
            // "assetData.isbn" query in loadByIsbn match.
            data.put("assetData", assetData.getDictionary());
        }

        if (metaDocument != null) {
            data.put("meta", metaDocument.getDictionary());
        }
        // Runs last, after any "meta" entry from metaDocument has been put into the map.
        MetaDocument.setMeta(data);

        return data;
    }

    // CRUD METHODS

    /**
     * Adds a new document under a generated id; this object's id is left unchanged.
     */
    public void save(OnSuccessListener<DocumentReference> successListener, OnFailureListener failureListener) {
        // Firestore generates the new key. The DocumentReference passed to successListener is the
        // only place that key appears, since id here is not set.
        AssetDocument.getCollectionReference().add(getDictionary())
                .addOnSuccessListener(successListener)
                .addOnFailureListener(failureListener);
    }

    /**
     * id must be set. Firestore update() fails if the document does not exist.
     */
    public void update(OnSuccessListener<Void> successListener, OnFailureListener failureListener) {
        // Because getDictionary leaves out null fields, update never clears a stored field; it
        // only sets the fields that are non-null here.
        AssetDocument.getDocumentReference(id).update(getDictionary())
                .addOnSuccessListener(successListener)
                .addOnFailureListener(failureListener);
    }

    // QUERY METHODS

    public static CollectionReference getCollectionReference() {
        return FirebaseFirestore.getInstance().collection("assets");
    }

    public static DocumentReference getDocumentReference(@NonNull String id) {
        return AssetDocument.getCollectionReference().document(id);
    }

    /**
     * Returns null for a null snapshot or for a document that does not exist.
     */
    public static AssetDocument fromSnapshot(DocumentSnapshot snapshot) {
        // getData() is null when the snapshot's document does not exist.
        if (snapshot == null || snapshot.getData() == null) return null;

        AssetDocument assetDocument = new AssetDocument(snapshot.getData());
        assetDocument.setId(snapshot.getId());
        return assetDocument;
    }

    public static ListenerRegistration listen(@NonNull String id, final EventListener<AssetDocument> assetDocumentEventListener) {
        // Fires once with the current state and again on each change until the returned
        // registration is removed. On error the snapshot is null, so the listener gets a null
        // asset together with the exception.
        return AssetDocument.getDocumentReference(id).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException e) {
                assetDocumentEventListener.onEvent(AssetDocument.fromSnapshot(value), e);
            }
        });
    }

    /**
     * One-shot query for every asset whose book has this ISBN. On error the listener gets a null
     * list.
     */
    public static void loadByIsbn(@NonNull String isbn, final EventListener<List<AssetDocument>> assetDocumentsEventListener) {
        // A dotted field path matches the isbn inside the nested assetData map. Each call is a
        // single get, not a live listener.
        AssetDocument.getCollectionReference().whereEqualTo("assetData.isbn", isbn).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // The listener gets an unmodifiable list, which is empty when nothing
                        // matches.
                        ImmutableList.Builder<AssetDocument> assetDocumentBuilder = ImmutableList.builder();
                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                            assetDocumentBuilder.add(AssetDocument.fromSnapshot(documentSnapshot));
                        }
                        assetDocumentsEventListener.onEvent(assetDocumentBuilder.build(), null);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failure is passed on with a null list. The cast assumes the task's
                        // exception is a FirebaseFirestoreException.
                        assetDocumentsEventListener.onEvent(null, (FirebaseFirestoreException) e);
                    }
                });
    }
}
