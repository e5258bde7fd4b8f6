/*
 * Builds one write batch that records the transfer of an asset to a new holder and moves the asset
 * to that holder.
 */
package com.dratebex.data.firestore;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

public class Transactions {
    public static WriteBatch getTransactionWriteBatch(AssetDocument assetDocument, String targetEntityId) {
        TransactionDocument transactionDocument = new TransactionDocument();

        transactionDocument.setAssetId(assetDocument.getId());
        transactionDocument.setToEntityId(targetEntityId);
        // The sender is read before the holder changes below; in the other order it would equal
        // the target. Holder "A" and target "B" give from "A", to "B", and the asset then points
        // to "B", even in memory if the batch is never committed.
        transactionDocument.setFromEntityId(assetDocument.getCurrentHoldingEntityId());

        // point the asset to its new holder.
        assetDocument.setCurrentHoldingEntityId(targetEntityId);

        WriteBatch batch = transactionDocument.getWriteBatch();

        batch.update(FirebaseFirestore.getInstance().collection("assets").document(assetDocument.getId()), assetDocument.getDictionary());
        return batch;
    }
}
