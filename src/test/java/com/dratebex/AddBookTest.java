/*
 * Robolectric tests that drive the book-adding flows from the organizer's add menu: the manual
 * form with a cover picked through a chooser, scanning an ISBN barcode, searching and adding from
 * the results, and the pay wall once the quota is passed. Each test signs in under its own email
 * through AppFlow and checks the saved Firestore documents through books(). The SearchManager
 * shadow is registered for the whole class, so getSearchableInfo returns the configuration read
 * from the manifest's searchable metadata.
 */
package com.dratebex;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratebex.data.firestore.BookDocument;
import com.dratebex.dratebex.R;
import com.dratebex.helpers.CollectionDocuments;
import com.dratebex.helpers.Quotas;
import com.dratebex.ui.app.bookorganizer.BookOrganizerActivity;
import com.dratebex.ui.components.add.manual.ManualAddActivity;
import com.dratebex.ui.components.add.scan.ScanAddActivity;
import com.dratebex.ui.components.add.search.BookSearchActivity;
import com.dratebex.ui.components.add.search.SearchAddActivity;
import com.dratebex.ui.components.purchase.PayWallActivity;
import com.google.firebase.firestore.Blob;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddBookTest.SystemSearchManager.class)
public class AddBookTest {

    /** The system's search service: reads an activity's searchable configuration from the manifest. */
    @Implements(SearchManager.class)
    public static class SystemSearchManager {
        /**
         * Builds the SearchableInfo from the activity's android.app.searchable metadata XML. It
         * calls SearchableInfo's non-public constructor reflectively with the context, the root
         * tag's attributes and the component.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            XmlResourceParser xml = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA)
                    .loadXmlMetaData(context.getPackageManager(), "android.app.searchable");
            // The empty loop advances the parser until it sits on the root element, because
            // Xml.asAttributeSet reads the attributes of the current tag.
            while (xml.next() != XmlPullParser.START_TAG) {
            }
            return ReflectionHelpers.callConstructor(SearchableInfo.class, ClassParameter.from(Context.class, context),
                    ClassParameter.from(AttributeSet.class, Xml.asAttributeSet(xml)), ClassParameter.from(ComponentName.class, component));
        }
    }

    @Test
    public void addsABookByHandWithItsCoverAndRefusesAMissingTitle() throws Exception {
        BookOrganizerActivity organizer = organizer("manual@example.com");
        // openFromMenu taps the add button and then the Write button and returns the intent the
        // organizer sent; launch builds the form screen from that intent and resumes it.
        Activity screen = AppFlow.launch(openFromMenu(organizer, R.id.book_add_write_content_libro_library_FAB, ManualAddActivity.class));
        // The tap closed the menu, so its hidden buttons take no taps.
        assertFalse(organizer.findViewById(R.id.book_add_search_content_libro_library_FAB).isClickable());
        // Tapping the cover image must start a GET_CONTENT chooser for a result; the test answers
        // that request itself below.
        screen.findViewById(R.id.manualAddCoverPhotoImageView).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // Writes a real 40x60 PNG to a temporary file so that the saved userUploadedPhoto blob
        // checked at the end has actual bytes; deleteOnExit removes the file when the JVM exits.
        File png = File.createTempFile("cover", ".png");
        png.deleteOnExit();
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Delivers RESULT_OK with the file's URI to the same request, as a chooser would.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ((TextView) screen.findViewById(R.id.manualAddAuthorEditText)).setText("Mary Shelley");
        // The save control is found as the last child of the form that holds the title field, so
        // reordering that layout breaks this lookup.
        ViewGroup form = (ViewGroup) screen.findViewById(R.id.manualAddTitleEditText).getParent();
        View save = form.getChildAt(form.getChildCount() - 1);
        save.performClick();
        // With only the author filled in, saving is refused with a toast, nothing is written and
        // the screen stays open.
        assertEquals("Title cannot be empty!", ShadowToast.getTextOfLatestToast());
        assertTrue(books().isEmpty());
        assertFalse(screen.isFinishing());

        ((TextView) screen.findViewById(R.id.manualAddTitleEditText)).setText("Frankenstein");
        save.performClick();
        // Runs the posted main-thread work so that the save can complete before the screen and
        // Firestore are checked.
        AppFlow.idle();
        assertTrue(screen.isFinishing());
        List<DocumentSnapshot> books = books();
        assertEquals(1, books.size());
        assertEquals("Frankenstein", books.get(0).get("title"));
        assertEquals("Mary Shelley", books.get(0).get("author"));
        // Only a non-empty byte array is required, not particular pixels.
        assertTrue(((Blob) books.get(0).get("userUploadedPhoto")).toBytes().length > 0);
    }

    @Test
    public void addsABookByScanningItsIsbn() {
        booksapi.BooksApiServer.start();
        // Granted before the scanner screen is created, so it gets the camera without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BookOrganizerActivity organizer = organizer("scan@example.com");
        Intent scan = openFromMenu(organizer, R.id.book_add_scanner_content_libro_library_FAB, ScanAddActivity.class);
        // Encodes the ISBN as a 400x200 EAN-13 image and names it in the camera.picture system
        // property. It is set before the scanner screen is built and cleared in the finally block,
        // so no later test sees it.
        AppFlow.cameraPicture("9780140449136", BarcodeFormat.EAN_13);
        ActivityController<ScanAddActivity> scanner = AppFlow.controller(scan);
        try {
            // Polls for up to 10 seconds, running the main thread in 100 ms steps, until a
            // detection makes the scanner finish; the assertion after the loop fails if that never
            // happens.
            long end = System.currentTimeMillis() + 10000;
            while (!scanner.get().isFinishing() && System.currentTimeMillis() < end) {
                AppFlow.nextStarted(100);
            }
        } finally {
            System.clearProperty("camera.picture");
            // Runs in finally, so the screen is torn down even when the wait timed out.
            scanner.pause().stop().destroy();
            // Each detection before the stop began a fetch; they end here, not in a later test.
            AppFlow.nextStarted(1000);
        }
        assertTrue(scanner.get().isFinishing());
        DocumentSnapshot book = books().get(0);
        assertEquals("9780140449136", book.get("isbn"));
        assertEquals("Crime and Punishment", book.get("title"));
        assertEquals("Fyodor Dostoyevsky", book.get("author"));
    }

    @Test
    public void searchesForBooksAndAddsOneFromTheResults() {
        booksapi.BooksApiServer.start();
        BookOrganizerActivity organizer = organizer("search@example.com");
        Activity searchAdd = AppFlow.launch(openFromMenu(organizer, R.id.book_add_search_content_libro_library_FAB, SearchAddActivity.class));
        // setQuery with true submits the query, so the SearchView sends an ACTION_SEARCH intent to
        // BookSearchActivity; that relies on the searchable info the shadow supplies.
        Toolbar toolbar = searchAdd.findViewById(R.id.search_add_activity_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("moby melville", true);
        Intent search = AppFlow.nextStarted(2000);
        assertEquals(BookSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        // Robolectric only records started activities, so the search intent is launched here by
        // hand.
        Activity results = AppFlow.launch(search);
        View root = results.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 10000;
        // Results load in the background; this polls for up to 10 seconds, in 100 ms steps, until
        // a result's add button appears.
        while (root.findViewById(R.id.searchAddBookAddButton) == null && System.currentTimeMillis() < end) {
            AppFlow.nextStarted(100);
        }
        // texts joins the visible texts of the result container with " | ", so this pins one
        // result showing a title, an author and the Add label.
        assertEquals("Moby-Dick | Herman Melville | Add", AppFlow.texts(root.findViewById(R.id.searchBookFragmentContainer)));
        root.findViewById(R.id.searchAddBookAddButton).performClick();
        AppFlow.idle();
        assertTrue(results.isFinishing());
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        DocumentSnapshot book = books().get(0);
        assertEquals("Moby-Dick", book.get("title"));
        assertEquals("Herman Melville", book.get("author"));

        // The results come while the screen is stopped, and the screen is left before the save ends.
        ActivityController<BookSearchActivity> again = Robolectric.buildActivity(BookSearchActivity.class, search).create().start().resume();
        // Saving instance state before stop follows the platform order, so the screen is stopped
        // with saved state while its results are still loading.
        again.pause().saveInstanceState(new Bundle()).stop();
        end = System.currentTimeMillis() + 10000;
        // Waits until the results fragment is attached, even though the screen is stopped.
        while (again.get().getFragmentManager().findFragmentById(R.id.searchBookFragmentContainer) == null && System.currentTimeMillis() < end) {
            AppFlow.nextStarted(100);
        }
        // The screen is brought back to the front and idled so that the restored fragment's views,
        // including the add button, exist before the tap.
        again.restart().resume().visible();
        AppFlow.idle();
        again.get().findViewById(R.id.searchAddBookAddButton).performClick();
        // The screen is destroyed right after the tap and before idling, so the save completes
        // only after the screen is gone.
        again.pause().stop().destroy();
        AppFlow.idle();
        // Two books, the earlier add plus this one, show that the save outlived the destroyed
        // screen.
        assertEquals(2, books().size());
    }

    @Test
    public void addingPastTheQuotaOpensTheUnpaidPayWall() {
        BookOrganizerActivity organizer = organizer("quota@example.com");
        // i runs from 0 to MAX_BOOK_COUNT inclusive, so MAX_BOOK_COUNT + 1 books are saved; a
        // quota of 10 would give 11 books, one over the limit.
        for (int i = 0; i <= Quotas.MAX_BOOK_COUNT; i++) {
            BookDocument book = new BookDocument();
            book.setTitle("Book " + i);
            // Saved directly through BookDocument, without the add screens; the idle below lets
            // the writes complete.
            book.save(null, null);
        }
        AppFlow.idle();
        // Over the quota, the add button starts the pay wall instead of opening the add menu.
        organizer.findViewById(R.id.book_add_content_libro_library_FAB).performClick();
        Intent payWall = AppFlow.nextStarted(2000);
        assertEquals(PayWallActivity.class.getName(), payWall.getComponent().getClassName());
        Activity screen = AppFlow.launch(payWall);
        // The limit text shows count over quota, for example "11 / 10" for a quota of 10.
        assertEquals((Quotas.MAX_BOOK_COUNT + 1) + " / " + Quotas.MAX_BOOK_COUNT,
                ((TextView) screen.findViewById(R.id.pay_wall_activity_limit_text_view)).getText().toString());
        screen.findViewById(R.id.pay_wall_activity_subscribe_button).performClick();
        AppFlow.idle();
        // The subscribe tap is expected to end with this cancellation toast, so no purchase is
        // recorded.
        assertEquals("User cancelled.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Signs in under the given email with the display name Reader and returns the organizer,
     * resumed again.
     */
    private static BookOrganizerActivity organizer(String email) {
        return AppFlow.<BookOrganizerActivity>startSignedIn(
                new Intent(RuntimeEnvironment.getApplication(), BookOrganizerActivity.class), email, "Reader").get();
    }

    /** Opens the add menu and taps one of its buttons; returns the intent the organizer sends. */
    private static Intent openFromMenu(BookOrganizerActivity organizer, int button, Class<?> expected) {
        organizer.findViewById(R.id.book_add_content_libro_library_FAB).performClick();
        organizer.findViewById(button).performClick();
        // Waits up to 2 seconds for the organizer to start a screen and checks it is the expected
        // class; the caller decides whether to launch it.
        Intent intent = AppFlow.nextStarted(2000);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static List<DocumentSnapshot> books() {
        // The path is collections, then the current collection's id, then books; the result is
        // read straight from the returned task.
        return FirebaseFirestore.getInstance().collection("collections").document(CollectionDocuments.getCurrentCollectionId())
                .collection("books").get().getResult().getDocuments();
    }
}
