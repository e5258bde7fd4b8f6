/*
 * Tests check the rules the data helpers keep. A book keeps every field through the store and
 * through parceling, and its meta block keeps its creation time across updates. The current
 * collection falls back to the first one. A loan is due nine calendar days later, and cover links
 * lose only their curl parameter. Each store test first signs in through the app's own start
 * screens, so the user starts with one collection that books and the current-collection rules work
 * against.
 */
package com.dratebex;

import android.content.Intent;
import android.os.Parcel;

import com.dratebex.data.firestore.BookDocument;
import com.dratebex.data.firestore.CollectionDocument;
import com.dratebex.data.firestore.SynchronizedCollectionDocuments;
import com.dratebex.helpers.Assets;
import com.dratebex.helpers.CollectionDocuments;
import com.dratebex.helpers.ImageViews;
import com.dratebex.infrastructure.Users;
import com.dratebex.ui.app.MainActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Blob;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Launches MainActivity, launches the screen it starts, then signs in on the screen that one
     * starts, waiting at most 2 and then 5 seconds for each start.
     */
    private static void signIn(String email) {
        AppFlow.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppFlow.launch(AppFlow.nextStarted(2000));
        AppFlow.startSignedIn(AppFlow.nextStarted(5000), email, "Rules");
    }

    /**
     * Reads the current collection's books and fails unless exactly one is there.
     */
    private static DocumentSnapshot onlyBook() {
        List<DocumentSnapshot> books = BookDocument.getAllBooksCollectionReference(
                CollectionDocuments.getCurrentCollectionId()).get().getResult().getDocuments();
        assertEquals(1, books.size());
        return books.get(0);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void bookKeepsEveryFieldThroughStoreAndParcelAndMetaKeepsItsCreation() throws Exception {
        signIn("rules-book@example.com");
        // The success listener does nothing, while the failure listener turns any store error into
        // a test failure.
        OnSuccessListener<Void> ok = new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
            }
        };
        OnFailureListener failed = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                throw new AssertionError(e);
            }
        };
        BookDocument book = new BookDocument();
        book.setIsbn("9780140449136");
        book.setTitle("Crime and Punishment");
        book.setAuthor("Dostoevsky");
        book.setUserUploadedPhoto(Blob.fromBytes(new byte[]{1, 2, 3}));
        book.setCoverPhotoUrl("http://books.example/c.jpg");
        book.setUserRating(4L);
        book.setAverageRating(3.5);
        book.setRatingsCount(120L);
        book.setReadState("read");
        book.setVisibility("public");
        book.setPublisher("Penguin");
        book.setPublishDate(2003.0);
        book.setNumPages(671L);
        book.setFormat("paperback");
        book.setOriginalSource("scan");
        book.setShareLink("http://share.example/b");
        book.setInWishlist(false);
        // Idling lets the save finish before the store is read back.
        book.save(ok, failed);
        AppFlow.idle();

        DocumentSnapshot saved = onlyBook();
        // On the first save the update stamp equals the creation stamp, and version and platform
        // are written for both creation and update; no other meta key may be present.
        Map<String, Object> meta = (Map<String, Object>) saved.get("meta");
        Map<String, Object> rest = new HashMap<>(meta);
        assertTrue(rest.remove("createTimestamp") instanceof Timestamp);
        assertEquals(meta.get("createTimestamp"), rest.remove("updateTimestamp"));
        assertEquals(ImmutableMap.of("createAppVersion", "0.0", "updateAppVersion", "0.0",
                "createAppPlatform", "android", "updateAppPlatform", "android"), rest);
        // desc was never set and is not written, so unset fields stay out of the stored map.
        assertFalse(saved.getData().containsKey("desc"));

        // Loading back must give the dictionary built from the setters; the only check on meta is
        // that createTimestamp comes back unchanged.
        BookDocument loaded = BookDocument.fromSnapshot(saved);
        Map<String, Object> expected = book.getDictionary();
        expected.remove("meta");
        Map<String, Object> dictionary = loaded.getDictionary();
        assertEquals(meta.get("createTimestamp"), ((Map<String, Object>) dictionary.remove("meta")).get("createTimestamp"));
        assertEquals(expected, dictionary);

        // Two books are written back to back into one parcel and read back in the same order; zero
        // bytes left shows each read consumed exactly what its write put in.
        Parcel parcel = Parcel.obtain();
        loaded.writeToParcel(parcel, 0);
        new BookDocument().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BookDocument unparcelled = BookDocument.CREATOR.createFromParcel(parcel);
        BookDocument empty = BookDocument.CREATOR.createFromParcel(parcel);
        assertEquals(0, parcel.dataAvail());
        parcel.recycle();
        assertEquals(saved.getId(), unparcelled.getId());
        assertEquals(loaded.getDictionary(), unparcelled.getDictionary());
        // A book with nothing set parcels to a dictionary holding meta alone.
        assertEquals(Collections.singleton("meta"), empty.getDictionary().keySet());

        // Waiting a few milliseconds makes the update stamp differ from the creation stamp.
        Thread.sleep(5);
        unparcelled.setTitle("Crime & Punishment");
        unparcelled.update(ok, failed);
        AppFlow.idle();
        DocumentSnapshot updated = onlyBook();
        Map<String, Object> updatedMeta = (Map<String, Object>) updated.get("meta");
        assertEquals("Crime & Punishment", updated.get("title"));
        // The update keeps the creation stamp and moves the update stamp.
        assertEquals(meta.get("createTimestamp"), updatedMeta.get("createTimestamp"));
        assertNotEquals(meta.get("updateTimestamp"), updatedMeta.get("updateTimestamp"));
    }

    @Test
    public void currentCollectionFallsBackToTheFirstWhenTheSavedOneIsUnknownOrMissing() {
        signIn("rules-collections@example.com");
        for (String name : new String[]{"Second", "Third"}) {
            // Two more collections owned by the current user, created directly in the store.
            CollectionDocument.getCollectionReference().document().set(
                    new CollectionDocument(name, ImmutableMap.of(Users.getCurrentUserId(), "owner")).getDictionary());
        }
        AppFlow.idle();
        List<CollectionDocument> all = SynchronizedCollectionDocuments.getInstance().getCollectionDocumentsForCurrentUser();
        // Three in all: the one made at sign-in plus the two above.
        assertEquals(3, all.size());

        CollectionDocuments.setCurrentCollectionDocument(all.get(2));
        assertEquals(all.get(2).getId(), CollectionDocuments.getCurrentCollectionId());
        // Deleting the current collection makes the current id fall back to the first in the list.
        all.get(2).delete();
        AppFlow.idle();
        assertEquals(all.get(0).getId(), CollectionDocuments.getCurrentCollectionId());

        CollectionDocuments.setCurrentCollectionDocument(all.get(1));
        // Setting null after another collection also falls back to the first one.
        CollectionDocuments.setCurrentCollectionDocument(null);
        AppFlow.idle();
        assertEquals(all.get(0).getId(), CollectionDocuments.getCurrentCollectionDocument().getId());

        FirebaseAuth.getInstance().signOut();
        AppFlow.idle();
        // With no signed-in user there is no current collection id.
        assertNull(CollectionDocuments.getCurrentCollectionId());
    }

    @Test
    public void loanIsDueNineCalendarDaysLaterAndCoverUrlLosesOnlyItsEdge() {
        TimeZone zone = TimeZone.getDefault();
        // A fixed zone is set and then restored in finally, so other tests keep their default
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        try {
            Calendar due = Calendar.getInstance();
            // The nine days cross that zone's spring clock change, yet the due time stays at
            // 10:30; adding 216 hours instead would land an hour off.
            due.setTime(Assets.getDueDate(new GregorianCalendar(2024, Calendar.MARCH, 25, 10, 30).getTime()));
            assertEquals(new GregorianCalendar(2024, Calendar.APRIL, 3, 10, 30).getTime(), due.getTime());
        } finally {
            TimeZone.setDefault(zone);
        }

        // Only the edge=curl parameter and its leading & are removed, and the parameters on either
        // side keep their order.
        assertEquals("http://books.google.com/books/content?id=zyTCAlFPjgYC&printsec=frontcover&img=1&source=gbs_api",
                ImageViews.removeEdgeCurl("http://books.google.com/books/content?id=zyTCAlFPjgYC&printsec=frontcover&img=1&edge=curl&source=gbs_api"));
        // A link without that parameter comes back unchanged.
        assertEquals("https://covers.example/b.jpg", ImageViews.removeEdgeCurl("https://covers.example/b.jpg"));
    }
}
