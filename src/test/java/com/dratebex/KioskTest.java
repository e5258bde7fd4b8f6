/*
 * Robolectric tests drive the library kiosk screens end to end: a reader signs in, books are
 * shelved in a nook, and the tests click through checkout, return and the admin screens, then read
 * the stored documents to check the outcome. The private helpers chain screens together: each
 * click is followed by waiting for the next started intent, which is then launched or handed to a
 * scanner screen whose camera picture was set just before. setUp grants the camera permission and
 * stores the nook entity before every test. signIn records the reader's entity id in a field that
 * the checkout assertions compare against, so it must run first in any test that uses that field.
 */
package com.dratebex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratebex.data.firestore.AssetDocument;
import com.dratebex.data.firestore.BookDocument;
import com.dratebex.data.firestore.EntityDocument;
import com.dratebex.dratebex.R;
import com.dratebex.helpers.Debug;
import com.dratebex.infrastructure.Users;
import com.dratebex.ui.app.librolibraryvenus.AssetInfoActivity;
import com.dratebex.ui.app.librolibraryvenus.CheckoutErrorActivity;
import com.dratebex.ui.app.librolibraryvenus.CheckoutStartActivity;
import com.dratebex.ui.app.librolibraryvenus.DrateBexVenusActivity;
import com.dratebex.ui.app.librolibraryvenus.ReturnThankyouActivity;
import com.dratebex.ui.app.librolibraryvenus.admin.NookAdminActivity;
import com.dratebex.ui.app.librolibraryvenus.admin.NookAdminEditAssetActivity;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import booksapi.BooksApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {

    /**
     * Id of the nook entity that setUp stores; every shelved book is created by and held by it,
     * and checkOut scans it as a QR code to choose the nook.
     */
    private static final String NOOK = Debug.nookIdDunwellDoughnuts();

    /**
     * Generated id of the reader's entity document, set by signIn; it is only meaningful after
     * signIn has run in the same test.
     */
    private String mUserEntityId;

    @Before
    public void setUp() {
        // Granted before any screen starts, so the scanner screens opened later already hold the
        // camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EntityDocument nook = new EntityDocument();
        nook.setType(EntityDocument.Type.NOOK);
        // Rewritten before each test under the same fixed id, so set replaces any earlier copy and
        // the nook exists whenever a scan names it.
        EntityDocument.getDocumentReference(NOOK).set(nook.getDictionary());
    }

    @After
    public void tearDown() {
        // Cleared after every test so a camera picture left by one test is not seen by the next.
        System.clearProperty("camera.picture");
    }

    @Test
    public void homeShowsTheReadersLoanAndItsDueDate() {
        ActivityController<DrateBexVenusActivity> home = signIn("venus-loan@example.com");
        shelve("9780140449136", "Crime and Punishment");
        checkOut(home, "9780140449136");

        // Pausing and resuming the home screen is expected to make it start the info screen for
        // the reader's single loan.
        home.pause().resume();
        Intent info = AppFlow.nextStarted(2000);
        assertEquals(AssetInfoActivity.class.getName(), info.getComponent().getClassName());
        // Expected due date is today plus nine calendar days in day/month/year form; checking out
        // on the 25th of a 31-day month gives the 3rd of the next month.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 9);
        // texts joins the screen's text in view order with " | ", so this prefix fixes the order
        // of title, due-date label and Return button.
        assertTrue(texts(AppFlow.launch(info)).startsWith(
                "Crime and Punishment | Due date: " + new SimpleDateFormat("dd/MM/yyyy").format(due.getTime()) + " | Return"));

        // The reader leaves the loan screen before its book has arrived.
        Robolectric.buildActivity(AssetInfoActivity.class, info).create().start().resume().pause().stop().destroy();
        // Runs whatever is still queued, so work begun by the destroyed screen finishes inside
        // this test.
        AppFlow.idle();
    }

    @Test
    public void checkoutMovesTheNooksBookToTheReader() {
        ActivityController<DrateBexVenusActivity> home = signIn("venus-checkout@example.com");
        shelve("9780141439518", "Pride and Prejudice");

        // checkOut returns the intent the confirm button starts; a successful checkout starts the
        // info screen for the new loan.
        Intent info = checkOut(home, "9780141439518");
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        assertEquals(AssetInfoActivity.class.getName(), info.getComponent().getClassName());
        String assetId = info.getStringExtra(AssetInfoActivity.INTENT_KEY_ASSET_ID);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Assets are stored under generated document ids, and the ISBN lives in the assetId field,
        // which is why the lookup goes through the intent's id.
        DocumentSnapshot asset = db.collection("assets").document(assetId).get().getResult();
        assertEquals("9780141439518", asset.get("assetId"));
        assertEquals(mUserEntityId, asset.get("currentHoldingEntityId"));
        // Transactions are indexed under transactions/indexed both by asset id and by receiving
        // entity; one checkout adds exactly one entry to each, moving the book from the nook to
        // the reader.
        QuerySnapshot byAsset = db.collection("transactions").document("indexed").collection("byAssetId")
                .document(assetId).collection("transactions").get().getResult();
        assertEquals(1, byAsset.size());
        assertEquals(NOOK, byAsset.getDocuments().get(0).get("fromEntityId"));
        assertEquals(mUserEntityId, byAsset.getDocuments().get(0).get("toEntityId"));
        assertEquals(1, db.collection("transactions").document("indexed").collection("byToEntityId")
                .document(mUserEntityId).collection("transactions").get().getResult().size());

        // A reader with no entity is sent to the error screen.
        shelve("9780140449136", "Crime and Punishment");
        // The entity made by signIn is removed after the first checkout, so the second runs for a
        // signed-in user whose entity no longer exists.
        EntityDocument.getDocumentReference(mUserEntityId).delete();
        assertEquals(CheckoutErrorActivity.class.getName(), checkOut(home, "9780140449136").getComponent().getClassName());
    }

    @Test
    public void returnRefusesAWrongBookThenTakesTheLoanBack() {
        ActivityController<DrateBexVenusActivity> home = signIn("venus-return@example.com");
        shelve("9780142437247", "Moby-Dick");
        Activity info = AppFlow.launch(checkOut(home, "9780142437247"));
        String assetId = info.getIntent().getStringExtra(AssetInfoActivity.INTENT_KEY_ASSET_ID);
        // A return starts from the loan's info screen; its start screen then leads to the nook
        // scanner.
        info.findViewById(R.id.checkedOutBookReturnButton).performClick();
        Activity start = AppFlow.launch(AppFlow.nextStarted(2000));
        start.findViewById(R.id.returnStartStartReturnButton).performClick();
        // A second nook for the book to go back to; it has to exist before the scan, because the
        // scanner refuses an id with no entity, as the noNook scan shows.
        EntityDocument otherNook = new EntityDocument();
        otherNook.setType(EntityDocument.Type.NOOK);
        EntityDocument.getDocumentReference("otherNook").set(otherNook.getDictionary());
        // The nook scanner first refuses an unknown id with a toast, then accepts otherNook on the
        // same screen and starts the asset scanner.
        Intent confirmAsset = rescan(AppFlow.nextStarted(2000), "noNook", "Entity not found.", "otherNook", BarcodeFormat.QR_CODE);

        // The asset scanner refuses an ISBN that is not the loaned book and then accepts the
        // loan's own ISBN.
        Activity finalize = AppFlow.launch(rescan(confirmAsset, "9788445071168", "Wrong book!", "9780142437247", BarcodeFormat.EAN_13));
        assertTrue(texts(finalize).startsWith("Moby-Dick | Loan start date: "));
        finalize.findViewById(R.id.returnFinalizeConfirmButton).performClick();
        Intent thanks = AppFlow.nextStarted(2000);
        assertEquals(ReturnThankyouActivity.class.getName(), thanks.getComponent().getClassName());
        assertTrue(texts(AppFlow.launch(thanks)).startsWith("Thank you for returning the book."));
        // After the return the asset is held by the nook it was returned to, not by the nook it
        // was checked out from.
        assertEquals("otherNook", FirebaseFirestore.getInstance().collection("assets").document(assetId).get().getResult()
                .get("currentHoldingEntityId"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void adminListsAScannedBookShowsTheInventoryByTitleAndRenamesOne() {
        // Started before the first scan, whose confirm screen must then show a title and author
        // that this test never stores itself.
        BooksApiServer.start();
        shelve("9780140439076", "The Adventures of Sherlock Holmes");
        Activity admin = AppFlow.launch(new Intent(RuntimeEnvironment.getApplication(), NookAdminActivity.class));
        Activity confirm = listScanned(admin, "9780141439471");
        assertTrue(texts(confirm).contains("Frankenstein | Mary Shelley"));
        assertEquals("Listed!", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isFinishing());
        // Listing the same ISBN again keeps the confirm screen open with a duplicate toast, and
        // the query below checks that only one asset carries it.
        assertFalse(listScanned(admin, "9780141439471").isFinishing());
        assertEquals("Duplicate asset found!", ShadowToast.getTextOfLatestToast());
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        List<DocumentSnapshot> listed = db.collection("assets").whereEqualTo("assetId", "9780141439471").get().getResult().getDocuments();
        assertEquals(1, listed.size());
        String assetId = listed.get(0).getId();
        assertEquals(NOOK, listed.get(0).get("currentHoldingEntityId"));
        assertEquals(1, db.collection("transactions").document("indexed").collection("byAssetId")
                .document(assetId).collection("transactions").get().getResult().size());

        admin.findViewById(R.id.nookAdminShowInventory).performClick();
        Activity inventory = AppFlow.launch(AppFlow.nextStarted(2000));
        // The inventory list is the first child of the screen's content view.
        RecyclerView list = (RecyclerView) ((ViewGroup) inventory.findViewById(android.R.id.content)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.nookInventoryItemNumber)).getText().toString());
        }
        // Rows must appear in title order: a sorted copy has to equal the list as shown.
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertEquals(sorted, names);
        int row = names.indexOf("Frankenstein");
        // Both the shelved book and the newly listed one must be in the inventory.
        assertTrue(row >= 0 && names.contains("The Adventures of Sherlock Holmes"));

        list.getChildAt(row).performClick();
        Intent edit = AppFlow.nextStarted(2000);
        assertEquals(NookAdminEditAssetActivity.class.getName(), edit.getComponent().getClassName());
        Activity editor = AppFlow.launch(edit);
        TextView name = editor.findViewById(R.id.nookAdminEditAssetTextEdit);
        assertEquals("Frankenstein", name.getText().toString());
        name.setText("Frankenstein (signed)");
        ((ViewGroup) name.getParent()).getChildAt(1).performClick();
        AppFlow.idle();
        assertTrue(editor.isFinishing());
        // The still-open inventory shows the new name in the same row, so the list updates without
        // being relaunched.
        assertEquals("Frankenstein (signed)", ((TextView) list.getChildAt(row).findViewById(R.id.nookInventoryItemNumber)).getText().toString());
    }

    /** Scans the book on the admin's add screen and presses List once the book is shown. */
    private static Activity listScanned(Activity admin, String isbn) {
        admin.findViewById(R.id.nookAdminAddAssetButton).performClick();
        Activity confirm = AppFlow.launch(scan(AppFlow.nextStarted(2000), isbn, BarcodeFormat.EAN_13));
        // Waits up to five seconds for the List button to appear, polling with 100 ms waits on
        // nextStarted between checks.
        long end = System.currentTimeMillis() + 5000;
        while (!confirm.findViewById(R.id.nookAdminConfirmAddAssetListAseetButton).isShown() && System.currentTimeMillis() < end) {
            AppFlow.nextStarted(100);
        }
        // Clicked even if the wait ran out; a book that never loaded then shows up in the caller's
        // assertions.
        confirm.findViewById(R.id.nookAdminConfirmAddAssetListAseetButton).performClick();
        AppFlow.idle();
        return confirm;
    }

    /** Signs in on the kiosk's first screen and makes the reader's entity as the venus setup does. */
    private ActivityController<DrateBexVenusActivity> signIn(String email) {
        // The entity is made after the home screen has signed the user in, tied to that user's id,
        // and its generated id is kept in mUserEntityId.
        ActivityController<DrateBexVenusActivity> home = AppFlow.startSignedIn(
                new Intent(RuntimeEnvironment.getApplication(), DrateBexVenusActivity.class), email, "Reader");
        EntityDocument user = new EntityDocument();
        user.setUserId(Users.getCurrentUserId());
        user.setType(EntityDocument.Type.USER);
        DocumentReference ref = EntityDocument.getCollectionReference().document();
        ref.set(user.getDictionary());
        mUserEntityId = ref.getId();
        return home;
    }

    /** Puts a book in the nook, as the admin screen saves one. */
    private static void shelve(String isbn, String title) {
        BookDocument book = new BookDocument();
        book.setIsbn(isbn);
        book.setTitle(title);
        book.setCoverPhotoUrl("http://127.0.0.1/books/content?id=" + isbn);
        AssetDocument asset = new AssetDocument();
        asset.setAssetId(isbn);
        asset.setCreatorEntityId(NOOK);
        asset.setCurrentHoldingEntityId(NOOK);
        asset.setName(title);
        asset.setType(AssetDocument.Type.BOOK);
        asset.setAssetData(book);
        // add gives each asset a new generated id, so shelving the same ISBN twice makes two
        // assets.
        AssetDocument.getCollectionReference().add(asset.getDictionary());
    }

    /** Walks the checkout screens from the home screen and returns the screen checkout then starts. */
    private static Intent checkOut(ActivityController<DrateBexVenusActivity> home, String isbn) {
        home.get().findViewById(R.id.checkoutButton).performClick();
        Intent start = AppFlow.nextStarted(2000);
        assertEquals(CheckoutStartActivity.class.getName(), start.getComponent().getClassName());
        AppFlow.launch(start).findViewById(R.id.checkoutStartStartButton).performClick();
        // The first scan picks the nook by its id as a QR code, the second picks the book by its
        // ISBN as EAN-13; each scan returns the intent for the next screen.
        Intent confirmAsset = scan(AppFlow.nextStarted(2000), NOOK, BarcodeFormat.QR_CODE);
        Activity finalize = AppFlow.launch(scan(confirmAsset, isbn, BarcodeFormat.EAN_13));
        finalize.findViewById(R.id.checkout_confirmation_coverphoto_checkout_confirmation_button).performClick();
        return AppFlow.nextStarted(2000);
    }

    /** Opens a scanner screen with the camera on a barcode; returns what it starts, or null. */
    private static Intent scan(Intent scanner, String text, BarcodeFormat format) {
        // The picture is set first; only then is the scanner screen brought up and given up to
        // five seconds to start another screen.
        AppFlow.cameraPicture(text, format);
        ActivityController<Activity> controller = AppFlow.controller(scanner);
        Intent next = AppFlow.nextStarted(5000);
        // The scanner screen is torn down whether or not it started anything, so no scanner stays
        // alive after the helper returns.
        controller.pause().stop().destroy();
        return next;
    }

    /** Shows a scanner screen a code it refuses with the toast, then on the same screen the text; returns what it starts. */
    private static Intent rescan(Intent scanner, String refused, String toast, String text, BarcodeFormat format) {
        AppFlow.cameraPicture(refused, format);
        ActivityController<Activity> controller = AppFlow.controller(scanner);
        // Nothing may start for the refused code, and the toast text shows which check refused it.
        assertNull(AppFlow.nextStarted(2000));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The picture changes while the same screen stays up, which checks that scanning goes on
        // after a refusal.
        AppFlow.cameraPicture(text, format);
        Intent next = AppFlow.nextStarted(5000);
        controller.pause().stop().destroy();
        return next;
    }

    private static String texts(Activity activity) {
        // Joins every text on the activity's window, from its decor view down.
        return AppFlow.texts(activity.getWindow().getDecorView());
    }
}
