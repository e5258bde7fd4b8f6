/*
 * Follows a cold start from MainActivity through the launch screen to the organizer, signs in a
 * new user, checks the user, default collection and profile documents, and then adds a book by
 * hand to the first organizer.
 */
package com.dratebex;

import android.content.Intent;
import android.view.View;

import com.dratebex.dratebex.R;
import com.dratebex.ui.app.MainActivity;
import com.dratebex.ui.app.bookorganizer.BookOrganizerActivity;
import com.dratebex.ui.components.launch.LaunchScreenActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startSignsInAndSetsUpTheNewUser() {
        AppFlow.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Intent launchScreen = AppFlow.nextStarted(2000);
        assertEquals(LaunchScreenActivity.class.getName(), launchScreen.getComponent().getClassName());
        // Back on the splash leaves the app: nothing opens after it.
        AppFlow.controller(launchScreen).pause().stop().destroy();
        // Once the splash is destroyed, no activity may start within 4000 ms.
        assertNull(AppFlow.nextStarted(4000));
        AppFlow.launch(launchScreen);
        Intent organizer = AppFlow.nextStarted(5000);
        assertEquals(BookOrganizerActivity.class.getName(), organizer.getComponent().getClassName());

        // The organizer intent started by the launch screen is the one signed in here.
        ActivityController<BookOrganizerActivity> first = AppFlow.startSignedIn(organizer, "ada@example.com", "Ada");

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        assertNotNull(db.collection("users").document(uid).get().getResult().getData());
        // Exactly one collection may list the uid as owner in its roles map, and its name must be
        // "Default".
        QuerySnapshot collections = db.collection("collections").whereEqualTo("roles." + uid, "owner").get().getResult();
        assertEquals(1, collections.size());
        assertEquals("Default", collections.getDocuments().get(0).get("name"));
        DocumentSnapshot profile = db.collection("profiles").document(uid).get().getResult();
        assertEquals("Ada", profile.get("displayName"));

        // The first organizer follows the new "Default" collection: a book added by hand is listed.
        AppFlow.addByHand(first, "Emma", "Jane Austen");
        View list = first.get().getFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        // A listed book shows as title and author joined by " | ".
        assertEquals("Emma | Jane Austen", AppFlow.texts(list));
        // No "No collection found!" toast may appear while the book is added.
        assertFalse(ShadowToast.showedToast("No collection found!"));
    }
}
