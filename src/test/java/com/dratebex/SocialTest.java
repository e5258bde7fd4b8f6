/*
 * Robolectric tests that sign a user in through AppFlow, drive the social tab, settings, lite
 * organizer and library screens, and then check what reached Firestore, Storage, Dynamic Links,
 * analytics, toasts and on-screen text. Control moves from screen to screen through the started()
 * helper: each click that should open an activity is followed by started(), which takes the next
 * started intent from AppFlow and checks its target class, and AppFlow.launch or
 * AppFlow.controller then brings that activity up. Each test reads the signed-in uid from
 * FirebaseAuth right after startSignedIn and uses it as the key of the documents it checks.
 */
package com.dratebex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratebex.data.firestore.BookDocument;
import com.dratebex.data.firestore.ProfileDocument;
import com.dratebex.dratebex.R;
import com.dratebex.ui.app.bookorganizer.BookOrganizerActivity;
import com.dratebex.ui.app.bookorganizerlite.BookOrganizerLiteActivity;
import com.dratebex.ui.app.dratebex.DrateBexActivity;
import com.dratebex.ui.app.dratebex.LibraryDetailedActivity;
import com.dratebex.ui.components.add.manual.ManualAddActivity;
import com.dratebex.ui.components.add.scan.ScanAddActivity;
import com.dratebex.ui.components.add.search.SearchAddActivity;
import com.dratebex.ui.components.adminconsole.AdminConsoleActivity;
import com.dratebex.ui.components.adminconsole.DebugActivity;
import com.dratebex.ui.components.adminconsole.booksearch.TestGoogleBooksApiActivity;
import com.dratebex.ui.components.auth.AuthActivity;
import com.dratebex.ui.components.invitation.InviteActivity;
import com.dratebex.ui.components.organizer.BookListActivity;
import com.dratebex.ui.components.profile.EditProfileActivity;
import com.dratebex.ui.components.settings.AboutActivity;
import com.dratebex.ui.components.settings.FeedbackActivity;
import com.dratebex.ui.components.settings.SettingsActivity;
import com.dratebex.ui.components.settings.TermsAndPrivacyActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Test
    public void socialTabEditsTheProfileAndShowsAnInviteLink() throws Exception {
        BookOrganizerActivity organizer = AppFlow.<BookOrganizerActivity>startSignedIn(
                intent(BookOrganizerActivity.class), "social-sam@example.com", "Sam").get();
        // The uid keys the profile document, the profile image in Storage and the invitations
        // document checked below.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        organizer.findViewById(R.id.action_social).performClick();
        AppFlow.idle();
        assertEquals(R.id.action_social, selectedTab(organizer));
        assertEquals("Sam", ((TextView) organizer.findViewById(R.id.socialTabDisplayNameTextView)).getText().toString());

        organizer.findViewById(R.id.socialTabEditProfileButton).performClick();
        ActivityController<EditProfileActivity> edit = AppFlow.controller(started(EditProfileActivity.class));
        EditText name = edit.get().findViewById(R.id.editProfileEditText);
        assertEquals("Sam", name.getText().toString());
        name.setText("Samantha");
        edit.get().findViewById(R.id.editProfileProfileImageView).performClick();
        // Tapping the profile image must start a content picker; the wait is up to 2000 ms.
        Intent pick = AppFlow.nextStarted(2000);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 40 by 30 image is written as a PNG file so the picker result can carry a file Uri; the
        // decoded upload is checked for width 40 and height 30 to prove the stored photo is this
        // file.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        File png = File.createTempFile("photo", ".png");
        png.deleteOnExit();
        ImageIO.write(image, "png", png);
        // Delivers the picker result to the editor as if the user had chosen the file.
        shadowOf(edit.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        edit.get().findViewById(R.id.editProfileCloseButton).performClick();
        assertTrue(edit.get().isFinishing());
        // The profile document and photo are read only after the editor is torn down and
        // AppFlow.idle() has run, so the checks below see what closing the editor saved.
        edit.pause().stop().destroy();
        AppFlow.idle();

        DocumentSnapshot profile = ProfileDocument.getDocumentReference(uid).get().getResult();
        assertEquals("Samantha", profile.get("displayName"));
        assertEquals(true, profile.get("hasProfilePhoto"));
        // The download is capped at 1 << 20, that is 1,048,576 bytes.
        byte[] photo = ProfileDocument.getProfileImageStorageReference(uid).getBytes(1 << 20).getResult();
        Bitmap stored = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        assertEquals(40, stored.getWidth());
        assertEquals(30, stored.getHeight());
        // The social tab shows the new name without restarting the organizer.
        assertEquals("Samantha", ((TextView) organizer.findViewById(R.id.socialTabDisplayNameTextView)).getText().toString());
        // Opening and closing the editor again without picking a photo must leave hasProfilePhoto
        // true.
        organizer.findViewById(R.id.socialTabEditProfileButton).performClick();
        AppFlow.controller(started(EditProfileActivity.class)).pause().stop().destroy();
        AppFlow.idle();
        assertEquals(true, ProfileDocument.getDocumentReference(uid).get().getResult().get("hasProfilePhoto"));

        organizer.findViewById(R.id.socialTabInviteButton).performClick();
        InviteActivity invite = AppFlow.launch(started(InviteActivity.class));
        AppFlow.idle();
        String link = ((TextView) invite.findViewById(R.id.inviteInviteLinkTextView)).getText().toString();
        // The link on screen must equal the invitationLink field of invitations/<uid>.
        assertEquals(link, FirebaseFirestore.getInstance().collection("invitations").document(uid).get().getResult().get("invitationLink"));
        // Resolving the shown link through Dynamic Links must give a deep link whose invitationId
        // query parameter is the uid.
        Uri deepLink = FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).getResult().getLink();
        assertEquals(uid, deepLink.getQueryParameter("invitationId"));
    }

    @Test
    public void settingsShowTermsPrivacyAboutFeedbackAndLogOut() throws Exception {
        ActivityController<BookOrganizerActivity> organizer = AppFlow.startSignedIn(
                intent(BookOrganizerActivity.class), "social-settings@example.com", "Set");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        organizer.get().findViewById(R.id.action_social).performClick();
        AppFlow.idle();
        organizer.get().findViewById(R.id.socialTabSettingsButton).performClick();
        // The organizer is paused and stopped while settings covers it, which keeps its lifecycle
        // in order for the restart().resume() at the end.
        organizer.pause().stop();
        SettingsActivity settings = AppFlow.launch(started(SettingsActivity.class));

        // click() matches the visible label, so these strings must match the settings labels as
        // shown.
        click(settings, "Terms of use");
        assertEquals(settings.getString(R.string.terms_of_use), shownTerms());
        click(settings, "Privacy policy");
        assertEquals(settings.getString(R.string.privacy_policy), shownTerms());

        click(settings, "About");
        Activity about = AppFlow.launch(started(AboutActivity.class));
        // Nine taps on the About entry open nothing (checked with a zero wait), and the tenth
        // opens the admin console.
        for (int i = 0; i < 9; i++) {
            about.findViewById(R.id.about_wildbrains).performClick();
        }
        assertNull(AppFlow.nextStarted(0));
        about.findViewById(R.id.about_wildbrains).performClick();
        Activity admin = AppFlow.launch(started(AdminConsoleActivity.class));
        // The admin console is prefilled with the signed-in uid.
        assertEquals(uid, ((TextView) admin.findViewById(R.id.adminConsoleUserIdEditText)).getText().toString());
        admin.findViewById(R.id.adminConsoleDebugActivityButton).performClick();
        Activity debug = AppFlow.launch(started(DebugActivity.class));
        debug.findViewById(R.id.debugTestGoogleBooksApiButton).performClick();
        Activity booksApi = AppFlow.launch(started(TestGoogleBooksApiActivity.class));
        // Starting the local books server sets the system property "dratebex.books.api" to its
        // address before the search runs.
        booksapi.BooksApiServer.start();
        ((EditText) booksApi.findViewById(R.id.testGoogleBooksApiSearchText)).setText("adventures");
        // The toast count is taken before the search so the loop below waits for a new toast, not
        // for an older one.
        int toasts = ShadowToast.shownToastCount();
        click(booksApi, "Search");
        // Polls until a new toast appears or 10000 ms pass, calling AppFlow.nextStarted(100) on
        // each pass.
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.shownToastCount() == toasts
                && System.currentTimeMillis() < end; ) {
            AppFlow.nextStarted(100);
        }
        // The 2 is the number of catalog entries whose title and authors contain the word
        // "adventures".
        assertEquals("2 book infos fetched!", ShadowToast.getTextOfLatestToast());

        // The settings activity is still live, so its entries can be clicked after the other
        // screens were launched.
        click(settings, "Leave feedback");
        Activity feedback = AppFlow.launch(started(FeedbackActivity.class));
        ((EditText) feedback.findViewById(R.id.feedback_userInput_EditText)).setText("Lovely app");
        click(feedback, "Send");
        assertEquals("Feedback sent!", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // The feedbackSent analytics event must carry the typed text in its msg parameter; the
        // wait is up to 10000 ms.
        assertEquals("Lovely app", AppFlow.analyticsEvent("feedbackSent", 10000).getString("msg"));
        // Sending feedback opens no further screen.
        assertNull(AppFlow.nextStarted(0));

        click(settings, "Log out");
        AppFlow.idle();
        assertEquals("Logged out!", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Once signed out, resuming the organizer must start the sign-in screen.
        organizer.restart().resume();
        started(AuthActivity.class);
    }

    @Test
    public void liteOrganizerListsTheBooksAndShowsTheSocialTab() {
        BookOrganizerLiteActivity lite = AppFlow.<BookOrganizerLiteActivity>startSignedIn(
                intent(BookOrganizerLiteActivity.class), "social-lite@example.com", "Lee").get();
        // The book is saved before the organizer tab is opened so the list already holds it.
        saveBook("Lite Reading");
        lite.findViewById(R.id.action_organizer).performClick();
        AppFlow.idle();
        assertTrue(texts(lite).contains("Lite Reading"));
        opensTheAddScreens(lite);

        lite.findViewById(R.id.action_social).performClick();
        AppFlow.idle();
        assertEquals(R.id.action_social, selectedTab(lite));
        assertEquals("Lee", ((TextView) lite.findViewById(R.id.socialTabDisplayNameTextView)).getText().toString());
    }

    @Test
    public void socialLibrariesShowALibraryAndAStacksBookList() {
        DrateBexActivity main = AppFlow.<DrateBexActivity>startSignedIn(
                intent(DrateBexActivity.class), "social-libraries@example.com", "Lib").get();
        saveBook("Stacked Book");
        // Child 0 of the list is expected to open LibraryDetailedActivity; its text must name the
        // library and its city.
        list(main).getChildAt(0).performClick();
        String library = texts(AppFlow.launch(started(LibraryDetailedActivity.class)));
        assertTrue(library, library.contains("Grimm (Jacob und Wilhelm Grimm Zentrum)") && library.contains("Berlin, Germany"));

        main.findViewById(R.id.action_organizer).performClick();
        AppFlow.idle();
        assertEquals(R.id.action_organizer, selectedTab(main));
        assertTrue(texts(main).contains("Wishlist"));
        opensTheAddScreens(main);
        // Child 2 of the organizer list opens BookListActivity, which must list "Stacked Book".
        list(main).getChildAt(2).performClick();
        Activity bookList = AppFlow.launch(started(BookListActivity.class));
        assertTrue(texts(bookList).contains("Stacked Book"));
    }

    /** The add menu's Search, Scan and Write buttons open the add screens. */
    private static void opensTheAddScreens(Activity activity) {
        // The main add button is clicked once, then each sub-button must start its screen in the
        // order Search, Scan, Write, since started() checks the next started intent each time.
        activity.findViewById(R.id.book_add_content_libro_library_FAB).performClick();
        activity.findViewById(R.id.book_add_search_content_libro_library_FAB).performClick();
        started(SearchAddActivity.class);
        activity.findViewById(R.id.book_add_scanner_content_libro_library_FAB).performClick();
        started(ScanAddActivity.class);
        activity.findViewById(R.id.book_add_write_content_libro_library_FAB).performClick();
        started(ManualAddActivity.class);
    }

    private static void saveBook(String title) {
        // Success and failure callbacks are both ignored; AppFlow.idle() lets the save settle
        // before the caller looks for the book.
        BookDocument book = new BookDocument();
        book.setTitle(title);
        book.save(o -> { }, e -> { });
        AppFlow.idle();
    }

    private static Intent intent(Class<?> activityClass) {
        return new Intent(RuntimeEnvironment.getApplication(), activityClass);
    }

    /**
     * Waits up to 2000 ms; if no activity was started, getComponent() is called on null and throws
     * NullPointerException, which fails the test.
     */
    private static Intent started(Class<?> activityClass) {
        Intent intent = AppFlow.nextStarted(2000);
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String shownTerms() {
        // Called after a settings entry is clicked and returns the text the launched terms screen
        // shows.
        Activity terms = AppFlow.launch(started(TermsAndPrivacyActivity.class));
        return ((TextView) terms.findViewById(R.id.terms_or_privacy_TextView)).getText().toString();
    }

    private static int selectedTab(Activity activity) {
        // Returns the item id of the bottom navigation's selected tab, compared with menu ids such
        // as R.id.action_social.
        return ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId();
    }

    private static String texts(Activity activity) {
        // Gathers the text under the activity's content view, which the tests search with
        // contains().
        return AppFlow.texts(activity.findViewById(android.R.id.content));
    }

    private static RecyclerView list(Activity activity) {
        // Assumes the first child of the fragment container is a RecyclerView; any other view
        // throws ClassCastException.
        return (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.fragmentContainer)).getChildAt(0);
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case; the
        // first match in traversal order is clicked, and no match throws
        // IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }
}
