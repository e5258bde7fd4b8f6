/*
 * Home screen of the app, which decides on every resume where a user should go. A user with no
 * Firebase sign-in is sent to AuthActivity. A signed-in user gets a lookup in two async Firestore
 * steps: first the user's entity, then any asset whose currentHoldingEntityId is that entity's id.
 * If such an asset exists, AssetInfoActivity opens for it. onCreate shows the build version, wires
 * the checkout button, and removes the admin and debug buttons unless the user is an admin or the
 * build is a debug build.
 */
package com.dratebex.ui.app.librolibraryvenus;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.dratebex.data.firestore.AssetDocument;
import com.dratebex.data.firestore.EntityDocument;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.Builds;
import com.dratebex.infrastructure.Users;
import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.dratebex.R;
import com.dratebex.ui.app.librolibraryvenus.admin.NookAdminActivity;
import com.dratebex.ui.components.adminconsole.DebugActivity;
import com.dratebex.ui.components.auth.AuthActivity;

public class DrateBexVenusActivity extends AppCompatActivity {

    /**
     * Tag for the Log.d messages this activity writes.
     */
    public static String TAG ="LibroLibaryVenusActivity";

    /**
     * onResume runs after onCreate and again each time the activity comes back to the foreground,
     * so the sign-in check and asset lookup are repeated, for example after returning from
     * AuthActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shouldLogin()) {
            startAuthActivity();
        } else {
            maybeShowCheckedOutAsset();
        }
    }

    /**
     * Runs two chained queries: the entity query for the current user id, then, inside its success
     * callback, the assets query. The second query is only issued once the entity id is known, and
     * a failure at either step ends in a toast of the exception's message.
     */
    public void maybeShowCheckedOutAsset() {
        EntityDocument.loadForUserId(Users.getCurrentUserId())
            .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                    // getFirst with a null default gives null on an empty result; when several
                    // entities match, only the first one is used.
                    DocumentSnapshot firstEntity = Iterables.getFirst(queryDocumentSnapshots.getDocuments(), null);
                    // No entity for this user, so nothing can be checked out.
                    if (firstEntity == null) {
                        return;
                    }
                    // The checked-out state is read from the asset side, by matching each asset's
                    // currentHoldingEntityId field against the entity document's id.
                    FirebaseFirestore.getInstance().collection("assets")
                            .whereEqualTo("currentHoldingEntityId", firstEntity.getId())
                            .get()
                            .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                @Override
                                public void onSuccess(QuerySnapshot assetQuerySnapshot) {
                                    // An empty result means the entity holds nothing, and the
                                    // screen stays as it is; with several matches only the first
                                    // asset is shown.
                                    if (!assetQuerySnapshot.getDocuments().isEmpty()) {
                                        AssetDocument assetDoc = AssetDocument.fromSnapshot(Iterables.getFirst(assetQuerySnapshot.getDocuments(), null));
                                        Log.d(TAG, "Asset document loaded with ID " + assetDoc.getId());
                                        Intent intent = new Intent(getApplicationContext(), AssetInfoActivity.class);
                                        // Throws NullPointerException with this message if the id
                                        // is null, before any intent extra is written.
                                        Preconditions.checkNotNull(assetDoc.getId(), "Asset id must not be null.");
                                        intent.putExtra(AssetInfoActivity.INTENT_KEY_ASSET_ID, assetDoc.getId());
                                        // Because this runs from onResume, the info screen opens
                                        // again each time this activity resumes while the user
                                        // still holds an asset.
                                        startActivity(intent);
                                    }
                                }
                            }
                    ).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toasts.show(getApplicationContext(), e.getLocalizedMessage());
                        }
                    });
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Toasts.show(getApplicationContext(), exception.getLocalizedMessage());
                }
            });
    }


    /**
     * This activity is not finished, so it resumes, and the check reruns, when the auth screen
     * closes.
     */
    public void startAuthActivity() {
        Intent intent = new Intent(getApplicationContext(), AuthActivity.class);
        startActivity(intent);
    }


    /**
     * Login is needed exactly when FirebaseAuth has no current user.
     */
    private boolean shouldLogin() {
        return FirebaseAuth.getInstance().getCurrentUser() == null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_libro_library_venus);

        TextView versionTextView = findViewById(R.id.drateBexVenusVersionTextView);
        versionTextView.setText(Builds.getVersionName(this));

        Button checkoutButton = findViewById(R.id.checkoutButton);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CheckoutStartActivity.class);
                startActivity(intent);
            }
        });

        Button adminNookButton = findViewById(R.id.adminNookButton);
        // Non-admins get the button removed from its parent rather than hidden, so it takes up no
        // layout space and has no click listener.
        if (Users.isAdminUser()) {
            adminNookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), NookAdminActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            //remove the button from non admin callers
            ViewGroup layout = (ViewGroup)adminNookButton.getParent();
            layout.removeView(adminNookButton);
        }

        Button nookDebugButton = findViewById(R.id.nookDebugButton);
        // Same pattern as the admin button: the debug screen can only be reached in debug builds.
        if (Builds.isDebug()) {
            nookDebugButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), DebugActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            //remove the button from non debug builds
            ViewGroup layout = (ViewGroup)nookDebugButton.getParent();
            layout.removeView(nookDebugButton);
        }

        // Records the activity's creation in analytics after all views are set up.
        LibroAnalytics.getInstance().traceActivityCreated(this);
    }

}
