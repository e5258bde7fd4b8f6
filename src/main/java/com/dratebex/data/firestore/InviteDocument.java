/*
 * Represents a document in the top-level "invitations" collection, carrying an invitation link and
 * sync metadata. listen watches one invite by id and passes each snapshot through fromSnapshot.
 * fromSnapshot returns null for a missing document and otherwise builds the object from its map
 * and attaches the document id. getDictionary produces the map form, with the same MetaDocument
 * handling as the other document classes.
 */
package com.dratebex.data.firestore;

import android.support.annotation.NonNull;

import com.google.common.collect.Maps;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.Map;

import javax.annotation.Nullable;

public class InviteDocument {

    /**
     * Tests whether a key is present rather than whether its value is non-null, so a key stored
     * with a null value sets the field to null, and a null "meta" value is passed to the
     * MetaDocument constructor.
     */
    public InviteDocument(Map<String, Object> data) {
        if (data.containsKey("invitationLink")) {
            this.invitationLink = (String) data.get("invitationLink");
        }
        if (data.containsKey("meta")) {
            this.metaDocument = new MetaDocument((Map<String, Object>) data.get("meta"));
        }
    }

    public InviteDocument() {

    }

    // DICTIONARY METHODS

    public Map<String, Object> getDictionary() {
        Map<String, Object> data = Maps.newHashMap();

        if (invitationLink != null) {
            data.put("invitationLink", invitationLink);
        }

        if (metaDocument != null) {
            data.put("meta", metaDocument.getDictionary());
        }
        MetaDocument.setMeta(data);

        return data;
    }

    private String id;
    private String invitationLink;

    // Sync information
    private MetaDocument metaDocument;

    // GETTERS AND SETTERS

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInvitationLink() {
        return invitationLink;
    }

    public void setInvitationLink(String invitationLink) {
        this.invitationLink = invitationLink;
    }

    // QUERY METHODS

    public static CollectionReference getCollectionReference() {
        return FirebaseFirestore.getInstance().collection("invitations");
    }

    public static DocumentReference getDocumentReference(@NonNull String inviteId) {
        return InviteDocument.getCollectionReference().document(inviteId);
    }

    /**
     * The exception is forwarded together with the converted invite; when the document is deleted
     * or an error leaves the snapshot null, the listener receives a null invite.
     */
    public static ListenerRegistration listen(String inviteId, final EventListener<InviteDocument> inviteDocumentEventListener){
        return getDocumentReference(inviteId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                inviteDocumentEventListener.onEvent(InviteDocument.fromSnapshot(documentSnapshot), e);
            }
        });
    }

    public static InviteDocument fromSnapshot(DocumentSnapshot documentSnapshot) {
        // Returns null for a null snapshot or a document that does not exist, so listen can pass
        // either case straight through.
        if ((documentSnapshot == null) || (documentSnapshot.getData() == null)) return null;

        InviteDocument inviteDocument = new InviteDocument(documentSnapshot.getData());
        inviteDocument.setId(documentSnapshot.getId());
        return inviteDocument;
    }
}
