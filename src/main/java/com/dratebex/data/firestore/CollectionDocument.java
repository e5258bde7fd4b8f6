/*
 * Represents a Firestore document in the top-level "collections" collection, holding a name, a map
 * from user id to role, and sync metadata. Instances come from snapshots through fromSnapshot,
 * which copies the map and then sets the document id; getDictionary produces the map written by
 * update. load fetches one collection by id. loadAll and listen both use getCollectionsQuery to
 * find the collections a user owns: loadAll reads them once, and listen reports every change. The
 * books inside a collection are handled by BookDocument under the same path.
 */
package com.dratebex.data.firestore;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public final class CollectionDocument {

    /**
     * Builds an unsaved collection; id and metaDocument stay null until set, and the roles map is
     * stored by reference as passed.
     */
    public CollectionDocument(String name, Map<String, String> roles) {
        this.name = name;
        this.roles = roles;
    }

    /**
     * Reads only non-null name, roles and meta entries; the roles cast assumes every value in the
     * stored map is a String role, for example {"u1": "owner"}.
     */
    public CollectionDocument(Map<String, Object> data) {
        if (data.get("name") != null) {
            this.name = (String) data.get("name");
        }
        if (data.get("roles") != null) {
            this.roles = (Map<String, String>) data.get("roles");
        }
        if (data.get("meta") != null) {
            this.metaDocument = new MetaDocument((Map<String, Object>) data.get("meta"));
        }
    }

    // DICTIONARY METHODS

    public Map<String, Object> getDictionary() {
        // Leaves out null fields and the id, then lets MetaDocument.setMeta process the finished
        // map, in the same way as BookDocument.
        Map<String, Object> data = Maps.newHashMap();

        if (name != null) {
            data.put("name", name);
        }
        if (roles != null) {
            data.put("roles", roles);
        }

        if (metaDocument != null) {
            data.put("meta", metaDocument.getDictionary());
        }
        MetaDocument.setMeta(data);

        return data;
    }

    private String id;
    private String name;
    private Map<String, String> roles; // user id => role (e.g. owner)

    // Sync information
    private MetaDocument metaDocument;

    // PROPERTIES - END

    // GETTERS AND SETTERS

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getRoles() {
        return roles;
    }

    public void setRoles(Map<String, String> roles) {
        this.roles = roles;
    }

    public MetaDocument getMetaDocument() {
        return metaDocument;
    }

    public void setMetaDocument(MetaDocument metaDocument) {
        this.metaDocument = metaDocument;
    }

    // CRUD METHODS

    public Task<Void> update(){
        // Firestore's update changes only the keys in the map and fails if the document does not
        // exist. "roles" is written as a whole map, so it replaces the stored roles rather than
        // merging with them. id must be set first.
        return CollectionDocument.getDocumentReference(id).update(getDictionary());
    }

    public Task<Void> delete() {
        return CollectionDocument.getDocumentReference(id).delete();
    }

    // QUERY METHODS

    public static CollectionDocument fromSnapshot(DocumentSnapshot documentSnapshot) {
        // Unlike BookDocument.fromSnapshot there is no null check; callers pass snapshots of
        // existing documents, as load does after checking getData().
        CollectionDocument cd = new CollectionDocument(documentSnapshot.getData());
        cd.setId(documentSnapshot.getId());

        return cd;
    }

    public static CollectionReference getCollectionReference() {
        return FirebaseFirestore.getInstance().collection("collections");
    }

    public static DocumentReference getDocumentReference(@NonNull String collectionId) {
        return CollectionDocument.getCollectionReference().document(collectionId);
    }

    public static void load(@NonNull String collectionId,
                            final OnSuccessListener<CollectionDocument> listener,
                            OnFailureListener onFailureListener) {
        CollectionDocument.getDocumentReference(collectionId).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // A missing or deleted collection has no data and is reported as a failure.
                        if (documentSnapshot.getData() == null) {
                            onFailureListener.onFailure(new IllegalArgumentException("No collection " + collectionId));
                            return;
                        }
                        listener.onSuccess(CollectionDocument.fromSnapshot(documentSnapshot));
                    }
                })
                .addOnFailureListener(onFailureListener);
    }

    public static Query getCollectionsQuery(@NonNull String userId) {
        // Matches documents whose roles map gives this user the role "owner". For userId "u1", a
        // collection with roles {"u1": "owner"} matches and one with {"u1": "reader"} does not, so
        // users holding other roles get no results from this query.
        return CollectionDocument.getCollectionReference()
                .whereEqualTo("roles." + userId, "owner");
    }

    public static void loadAll(@NonNull String userId,
                               final OnSuccessListener<List<CollectionDocument>> listener,
                               OnFailureListener onFailureListener) {
        getCollectionsQuery(userId).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // This branch is the only way the listener can receive null; an empty
                        // query result passes the check and yields an empty immutable list.
                        if (queryDocumentSnapshots.getDocuments() == null) {
                            listener.onSuccess(null);
                            return;
                        }

                        ImmutableList.Builder<CollectionDocument> collectionDocumentBuilder = ImmutableList.builder();

                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                            CollectionDocument collectionDocument = CollectionDocument.fromSnapshot(documentSnapshot);
                            collectionDocumentBuilder.add(collectionDocument);
                        }
                        listener.onSuccess(collectionDocumentBuilder.build());
                    }
                })
                .addOnFailureListener(onFailureListener);
    }

    /**
     * Keeps delivering the user's owned collections on every change until the returned
     * registration is removed.
     */
    public static ListenerRegistration listen(String userId,
                                              final EventListener<List<CollectionDocument>> collectionDocumentEventListener) {
        return getCollectionsQuery(userId).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                // On error the listener gets a null list together with the exception, and no
                // snapshot is read.
                if (e != null) {
                    collectionDocumentEventListener.onEvent(null, e);
                    return;
                }

                List<DocumentSnapshot> documentSnapshots = queryDocumentSnapshots.getDocuments();
                ImmutableList.Builder<CollectionDocument> collectionBuilder = ImmutableList.builder();
                for (DocumentSnapshot documentSnapshot : documentSnapshots) {
                    CollectionDocument collectionDocument = CollectionDocument.
                            fromSnapshot(documentSnapshot);
                    collectionBuilder.add(collectionDocument);
                }
                collectionDocumentEventListener.onEvent(collectionBuilder.build(), null);
            }
        });
    }
}
