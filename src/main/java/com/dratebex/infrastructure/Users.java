/*
 * Reads the signed-in Firebase user's id, display name, email and linked Facebook id, checks the
 * user against a fixed admin id set, and builds the write batch for a first login. That batch
 * writes a users document keyed by the current user id. Depending on the build flavor, it also
 * writes either a USER entity document or a "Default" collection that maps the user to "owner".
 * The caller commits the batch, as LoginHandler does.
 */
package com.dratebex.infrastructure;

import android.support.annotation.Nullable;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.dratebex.data.firestore.CollectionDocument;
import com.dratebex.data.firestore.EntityDocument;
import com.dratebex.data.firestore.UserDocument;

import java.util.Set;

public class Users {

    /**
     * An immutable set; isAdminUser checks the current uid against it by exact match.
     */
    private static final Set<String> ADMIN_USER_IDS = ImmutableSet.of(
            "iOjaNfis5ndkSJ6qzuRa5BY5Ucs2",
            "eKqYl7oN5BouctUS3ICpCydbass2"
    );

    @Nullable
    public static String getCurrentUserId() {
        FirebaseUser user = getFirebaseUser();
        return user == null ? null : user.getUid();
    }

    @Nullable
    public static FirebaseUser getFirebaseUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    @Nullable
    public static String getCurrentUserDisplayName() {
        FirebaseUser currentUser = getFirebaseUser();
        return currentUser == null ? null : currentUser.getDisplayName();
    }

    /**
     * Scans the providers linked to the account and returns the uid from the first one whose
     * provider id is "facebook.com", or null if none matches. Unlike the other getters, it needs a
     * signed-in user.
     */
    @Nullable
    public static String getCurrentUserFacebookId() {
        for (UserInfo userInfo : getFirebaseUser().getProviderData()) {
            if ("facebook.com".equals(userInfo.getProviderId())) {
                return userInfo.getUid();
            }
        }
        return null;
    }

    @Nullable
    public static String getCurrentUserEmail() {
        FirebaseUser currentUser = getFirebaseUser();
        return currentUser == null ? null : currentUser.getEmail();
    }

    /**
     * userId is used only for the entity's user id. The users document key and the collection
     * owner come from the signed-in user, who must exist. The phone number is copied only when it
     * is non-empty.
     */
    public static WriteBatch initializeUser(String userId) {

        FirebaseFirestore database = FirebaseFirestore.getInstance() ;
        WriteBatch batch = database.batch();

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        UserDocument document = new UserDocument();
        if (firebaseUser.getPhoneNumber() != null && !firebaseUser.getPhoneNumber().isEmpty()) {
            document.setPhoneNumber(firebaseUser.getPhoneNumber());
        }
        DocumentReference userDocumentRef = FirebaseFirestore.getInstance()
                .collection("users")
                .document(getCurrentUserId());

        // On commit, set replaces any document already stored at this path.
        batch.set(userDocumentRef, document.getDictionary());

        if (Builds.getFlavor() == Builds.Flavor.LIBROLIBRARYVENUS) {
            EntityDocument entity = new EntityDocument();
            entity.setUserId(userId);
            entity.setType(EntityDocument.Type.USER);

            // Calling document() with no argument generates a new random id, so each call adds a
            // new document instead of reusing one.
            DocumentReference entityRef = EntityDocument.getCollectionReference().document();
            batch.set(entityRef, entity.getDictionary());
        } else {

            CollectionDocument defaultCollection = new CollectionDocument(
                    "Default",
                    ImmutableMap.of(getCurrentUserId(), "owner"));

            DocumentReference ref = CollectionDocument.getCollectionReference().document();
            batch.set(ref, defaultCollection.getDictionary());
        }

        return batch;
    }


    /**
     * Returns false when no one is signed in, because Guava's ImmutableSet.contains(null) returns
     * false.
     */
    public static boolean isAdminUser() {
        String userId = getCurrentUserId();
        return ADMIN_USER_IDS.contains(userId);
    }
}
