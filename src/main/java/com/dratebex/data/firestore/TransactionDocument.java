/*
 * Describes one transfer of an asset between two entities and turns it into a Firestore write
 * batch that stores the same record under several paths, one per lookup key. getDictionary builds
 * the stored map, defaults the transaction time to the server's clock and stamps meta through
 * MetaDocument.setMeta. getWriteBatch calls getDictionary once per path. The object also travels
 * between Android components as a Parcel.
 */
package com.dratebex.data.firestore;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;
import java.util.Map;

public class TransactionDocument implements Parcelable {
    /**
     * Carried in the Parcel but not in the stored map; getWriteBatch neither reads nor sets it.
     */
    private String id;
    private String assetId;
    private String fromEntityId;
    private String toEntityId;
    private Timestamp transactionTimestamp;

    private MetaDocument metaDocument;

    public TransactionDocument() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; a change in one method needs the
     * same change in the other.
     */
    protected TransactionDocument(Parcel in) {
        this.id = in.readString();
        this.assetId = in.readString();
        this.fromEntityId = in.readString();
        this.toEntityId = in.readString();
        this.transactionTimestamp = in.readParcelable(Timestamp.class.getClassLoader());
        this.metaDocument = in.readParcelable(MetaDocument.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.assetId);
        dest.writeString(this.fromEntityId);
        dest.writeString(this.toEntityId);
        dest.writeParcelable(this.transactionTimestamp, flags);
        dest.writeParcelable(this.metaDocument, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransactionDocument> CREATOR = new Creator<TransactionDocument>() {
        @Override
        public TransactionDocument createFromParcel(Parcel in) {
            return new TransactionDocument(in);
        }

        @Override
        public TransactionDocument[] newArray(int size) {
            return new TransactionDocument[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getFromEntityId() {
        return fromEntityId;
    }

    public void setFromEntityId(String fromEntityId) {
        this.fromEntityId = fromEntityId;
    }

    public String getToEntityId() {
        return toEntityId;
    }

    public void setToEntityId(String toEntityId) {
        this.toEntityId = toEntityId;
    }

    public Timestamp getTransactionTimestamp() {
        return transactionTimestamp;
    }

    public void setTransactionTimestamp(Timestamp transactionTimestamp) {
        this.transactionTimestamp = transactionTimestamp;
    }

    public Map<String, Object> getDictionary() {
        Map<String, Object> doc = new HashMap<>();

        if (this.assetId != null) {
            doc.put("assetId", this.assetId);
        }

        if (this.fromEntityId != null) {
            doc.put("fromEntityId", this.fromEntityId);
        }

        if (this.toEntityId != null) {
            doc.put("toEntityId", this.toEntityId);
        }

        // A missing time is filled by Firestore's server timestamp when the write is applied, so
        // every stored copy has a transaction time.
        if (this.transactionTimestamp == null) {
            doc.put("transactionTimestamp", FieldValue.serverTimestamp());
        } else {
            doc.put("transactionTimestamp", this.transactionTimestamp);
        }

        if (this.metaDocument != null) {
            doc.put("meta", metaDocument.getDictionary());
        }

        MetaDocument.setMeta(doc);

        return doc;
    }

    /**
     * Only builds the batch; nothing is written until the caller commits it, and then all writes
     * apply together or none do. assetId, toEntityId and fromEntityId must be set, because they
     * become document ids in the paths.
     */
    public WriteBatch getWriteBatch() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        WriteBatch batch = db.batch();

        // document() with no argument picks a new random id, which every indexed copy below reuses
        // so all copies of one transaction share it.
        DocumentReference transactionReference = db.collection("transactions").document("all").collection("transactions").document();

        batch.set(transactionReference, this.getDictionary());

        // Five indexed copies follow: one by asset, two under byEntityId (one per side), and one
        // each under byToEntityId and byFromEntityId. Each getDictionary call builds a separate
        // map. If both entity ids are equal, the two byEntityId writes hit the same document, and
        // the second replaces the first with the same data.
        batch.set(db.collection("transactions").document("indexed").collection("byAssetId").document(this.assetId).collection("transactions").document(transactionReference.getId()), this.getDictionary());
        batch.set(db.collection("transactions").document("indexed").collection("byEntityId").document(this.toEntityId).collection("transactions").document(transactionReference.getId()), this.getDictionary());
        batch.set(db.collection("transactions").document("indexed").collection("byEntityId").document(this.fromEntityId).collection("transactions").document(transactionReference.getId()), this.getDictionary());
        batch.set(db.collection("transactions").document("indexed").collection("byToEntityId").document(this.toEntityId).collection("transactions").document(transactionReference.getId()), this.getDictionary());
        batch.set(db.collection("transactions").document("indexed").collection("byFromEntityId").document(this.fromEntityId).collection("transactions").document(transactionReference.getId()), this.getDictionary());

        return batch;
    }
}
