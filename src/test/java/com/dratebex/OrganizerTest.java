/*
 * Robolectric tests drive the book organizer as a user would: opening an invitation link, listing
 * and opening books, reaching the pay wall past the book quota, deleting a book by swiping, and
 * managing collections from the drawer. Users are signed in through AppFlow.startSignedIn, and
 * books are added by hand or saved directly; each test then checks both what the screens show and
 * what the store holds. The private helpers find views by their text and click the nearest
 * clickable ancestor. They also idle the main looper while drawing frames, so the drawer and the
 * list have finished moving before the test reads them.
 */
package com.dratebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratebex.data.firestore.BookDocument;
import com.dratebex.dratebex.R;
import com.dratebex.helpers.CollectionDocuments;
import com.dratebex.helpers.Quotas;
import com.dratebex.ui.app.MainActivity;
import com.dratebex.ui.app.bookorganizer.BookOrganizerActivity;
import com.dratebex.ui.components.book.BookDetailedActivity;
import com.dratebex.ui.components.collection.CollectionSettingsActivity;
import com.dratebex.ui.components.launch.LaunchScreenActivity;
import com.dratebex.ui.components.purchase.PayWallActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrganizerTest {

    @Test
    public void openingAnInvitationLinkRecordsIt() throws Exception {
        // Signs in only to get a real uid for the inviter; signing out afterwards makes the link
        // open as it would for someone new.
        AppFlow.startSignedIn(new Intent(RuntimeEnvironment.getApplication(), BookOrganizerActivity.class), "ivy@example.com", "Ivy");
        String inviterId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();
        // The short link InviteActivity makes for the inviter; the invited person opens it signed out.
        Uri link = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse("https://invite.example/?link=https://www.bookapp.example/?invitationId=" + inviterId
                        + "&apn=com.example.bookorganizer&isi=APP_STORE_ID&ibi=com.example.organizer"))
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT).getResult().getShortLink();

        // A tap on the link: the system starts the activity that takes it.
        Intent open = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must send a browsable VIEW of this short link to MainActivity.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(open, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // As the host does with an activity that finishes in onCreate: no start, straight to destroy.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, open).create();
        // MainActivity finishes during create for this link, which is why the controller goes
        // straight from create to destroy.
        assertTrue(main.get().isFinishing());
        main.destroy();
        // It has started the launch screen, and the inviter's uid reaches analytics in an
        // invitationOpened event within ten seconds.
        assertEquals(LaunchScreenActivity.class.getName(), AppFlow.nextStarted(2000).getComponent().getClassName());
        assertEquals(inviterId, AppFlow.analyticsEvent("invitationOpened", 10000).getString("invitationId"));
    }

    @Test
    public void listsTheCollectionsBooksAndOpensOne() {
        // Arguments come in title, author pairs, each added by hand in order.
        ActivityController<BookOrganizerActivity> organizer = organizerWithBooks("lin@example.com", "Emma", "Jane Austen", "Dracula", "Bram Stoker");
        RecyclerView list = bookList(organizer.get());
        // Each row reads "title | author" in the list's text.
        assertTrue(AppFlow.texts(list).contains("Emma | Jane Austen"));
        assertTrue(AppFlow.texts(list).contains("Dracula | Bram Stoker"));

        // The row is found by the title at the start of its text.
        row(list, "Dracula").performClick();
        Intent details = AppFlow.nextStarted(2000);
        assertEquals(BookDetailedActivity.class.getName(), details.getComponent().getClassName());
        String texts = AppFlow.texts(AppFlow.launch(details).getWindow().getDecorView());
        // The collected text is passed as the message, so a failure shows what the detail screen
        // held.
        assertTrue(texts, texts.contains("Dracula | Bram Stoker"));
    }

    @Test
    public void signingInAgainListsTheBooksAndCountsThemForThePayWall() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookOrganizerActivity.class);
        AppFlow.startSignedIn(intent, "back@example.com", "Reader");
        // Using <= makes MAX_BOOK_COUNT + 1 books, one more than the quota; with a quota of 10,
        // eleven books are saved.
        for (int i = 0; i <= Quotas.MAX_BOOK_COUNT; i++) {
            BookDocument book = new BookDocument();
            book.setTitle("Book " + i);
            // Saved with null listeners into the signed-in user's current collection.
            book.save(null, null);
        }
        // Logs out, then signs in again from the organizer screen that opens signed out.
        BookOrganizerActivity organizer = AppFlow.<BookOrganizerActivity>startSignedIn(intent, "back@example.com", "Reader").get();
        // Every saved book is listed, the one over the quota included.
        assertEquals(Quotas.MAX_BOOK_COUNT + 1, bookList(organizer).getAdapter().getItemCount());
        // Pressing add while over the quota starts the pay wall.
        organizer.findViewById(R.id.book_add_content_libro_library_FAB).performClick();
        assertEquals(PayWallActivity.class.getName(), AppFlow.nextStarted(2000).getComponent().getClassName());
    }

    @Test
    public void swipingABookDeletesIt() {
        ActivityController<BookOrganizerActivity> organizer = organizerWithBooks("swi@example.com", "Emma", "Jane Austen", "Dracula", "Bram Stoker");
        RecyclerView list = bookList(organizer.get());
        View row = row(list, "Emma");
        // The touch runs along the row's vertical middle.
        int y = row.getTop() + row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Down near the right edge, a move every 20 px to the left, and up at x 0 make one
        // full-width left swipe; on a 480 px list the moves run 450, 430 and on down to 10.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        for (int x = list.getWidth() - 30; x > 0; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 0, y, 0));
        // Two seconds of looper time let the swipe animation and the deletion finish before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Emma deleted.", ShadowToast.getTextOfLatestToast());
        // Only Dracula's row is left, so the whole list's text is that one line.
        assertEquals("Dracula | Bram Stoker", AppFlow.texts(list));
        // The store must agree: the current collection holds Dracula alone.
        List<DocumentSnapshot> books = BookDocument.getAllBooksCollectionReference(CollectionDocuments.getCurrentCollectionId()).get().getResult().getDocuments();
        assertEquals(1, books.size());
        assertEquals("Dracula", books.get(0).get("title"));
    }

    @Test
    public void createsSwitchesRenamesAndDeletesACollection() {
        ActivityController<BookOrganizerActivity> controller = AppFlow.startSignedIn(
                new Intent(RuntimeEnvironment.getApplication(), BookOrganizerActivity.class), "col@example.com", "Cole");
        BookOrganizerActivity organizer = controller.get();
        // Collections this user owns: the roles map holds the user's uid with the value owner.
        Query collections = FirebaseFirestore.getInstance().collection("collections")
                .whereEqualTo("roles." + FirebaseAuth.getInstance().getCurrentUser().getUid(), "owner");
        View drawer = openDrawer(organizer);
        click(drawer, "Add new collection");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(dialog).getView()).setText("Poetry");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        // A new user already has a Default collection, so Poetry is the second; names sorts them
        // so the order documents come back in doesn't matter.
        assertEquals(Arrays.asList("Default", "Poetry"), names(collections));

        // Selecting Poetry makes it the current collection; frames are drawn so the drawer
        // finishes closing before it is opened again.
        click(drawer, "Poetry");
        drawFrames(organizer);
        drawer = openDrawer(organizer);
        assertTrue(AppFlow.texts(drawer).startsWith("Poetry | Add new collection"));
        // Clicking Poetry once it is current starts its settings screen rather than switching to
        // it.
        click(drawer, "Poetry");
        Intent settingsIntent = AppFlow.nextStarted(2000);
        // The intent is kept so the settings can be opened again after the collection is deleted.
        CollectionSettingsActivity settings = AppFlow.launch(settingsIntent);
        TextView name = settings.findViewById(R.id.collectionSettingsActivityEditName);
        assertEquals("Poetry", name.getText().toString());

        // Typing alone renames the stored collection; the test presses no save button, and idle
        // lets the write finish.
        name.setText("Verse");
        AppFlow.idle();
        assertEquals(Arrays.asList("Default", "Verse"), names(collections));
        click(settings.getWindow().getDecorView(), "Delete collection");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertEquals("Verse deleted.", ShadowToast.getTextOfLatestToast());
        // Deleting closes the settings screen and leaves only Default in the store.
        assertTrue(settings.isFinishing());
        assertEquals(Arrays.asList("Default"), names(collections));

        // The deleted collection's settings can't load it; the organizer, left with its drawer open,
        // no longer follows the collections.
        AppFlow.launch(settingsIntent);
        assertEquals("Error loading collection!", ShadowToast.getTextOfLatestToast());
        SubMenu shown = ((NavigationView) drawer).getMenu().findItem(R.id.collections_list_menu_item).getSubMenu();
        assertEquals(1, shown.size());
        // The first organizer is destroyed before a second one adds Prose.
        controller.pause().stop().destroy();
        // The new organizer is opened from the old one's context and adds a collection through its
        // own drawer.
        click(openDrawer(AppFlow.launch(new Intent(organizer, BookOrganizerActivity.class))), "Add new collection");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(dialog).getView()).setText("Prose");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertEquals(Arrays.asList("Default", "Prose"), names(collections));
        // The destroyed organizer's menu still holds a single item, so it did not pick up Prose.
        assertEquals(1, shown.size());
    }

    /** Taps the home button, then draws frames as the display would while the drawer slides open. */
    private static View openDrawer(BookOrganizerActivity organizer) {
        shadowOf(organizer).clickMenuItem(android.R.id.home);
        drawFrames(organizer);
        // The navigation view is returned so the caller can search its text.
        return organizer.findViewById(R.id.nav_view);
    }

    /**
     * Sixty 16 ms steps, about one second; after each step the window is drawn into an off-screen
     * bitmap of its own size, as the display would draw it.
     */
    private static void drawFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    private static List<String> names(Query collections) {
        List<String> names = new ArrayList<>();
        for (DocumentSnapshot collection : collections.get().getResult().getDocuments()) {
            names.add((String) collection.get("name"));
        }
        // Sorted so comparisons don't depend on the order the documents come back in.
        Collections.sort(names);
        return names;
    }

    /** Clicks the view a person taps to reach the text. */
    private static void click(View root, String text) {
        View view = find(root, text);
        // The text must be shown under root and some ancestor of it must have a click listener;
        // otherwise the climb runs into a null.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppFlow.idle();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given text, or null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the loop condition lets a leaf view skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A new user's organizer with the books added through its add button and ManualAddActivity. */
    private static ActivityController<BookOrganizerActivity> organizerWithBooks(String email, String... titlesAndAuthors) {
        ActivityController<BookOrganizerActivity> organizer = AppFlow.startSignedIn(
                new Intent(RuntimeEnvironment.getApplication(), BookOrganizerActivity.class), email, "Reader");
        // Arguments alternate title and author, so an odd count would read past the end of the
        // array.
        for (int i = 0; i < titlesAndAuthors.length; i += 2) {
            AppFlow.addByHand(organizer, titlesAndAuthors[i], titlesAndAuthors[i + 1]);
        }
        return organizer;
    }

    private static RecyclerView bookList(BookOrganizerActivity organizer) {
        // The book list is the root view of the fragment in fragmentContainer.
        return (RecyclerView) organizer.getFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
    }

    private static View row(RecyclerView list, String title) {
        // Only rows that are laid out are searched, and a prefix match means a title that starts
        // with another title can match first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppFlow.texts(list.getChildAt(i)).startsWith(title)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test outright instead of returning null to the caller.
        throw new AssertionError("No row " + title);
    }
}
