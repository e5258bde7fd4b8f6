/*
 * Robolectric tests of the pre-launch email sign-up form and of the book scanner flow. The scanner
 * test follows the forwarding screen, the one-time onboarding, the show-book screen filled from
 * the lookup, the upgrade button, and that button's removal once the purchase flag is set in
 * preferences. tearDown clears the camera.picture property that AppFlow.cameraPicture sets, so a
 * barcode picture never carries over into another test.
 */
package com.dratebex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dratebex.dratebex.R;
import com.dratebex.ui.app.bookscanner.BookScannerActivity;
import com.dratebex.ui.app.bookscanner.BookScannerBarcodeScannerActivity;
import com.dratebex.ui.app.bookscanner.BookScannerMoreInfoActivity;
import com.dratebex.ui.app.bookscanner.BookScannerOnboardingActivity;
import com.dratebex.ui.app.bookscanner.BookScannerShowBookActivity;
import com.dratebex.ui.components.prelaunch.PreLaunchActivity;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import booksapi.BooksApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlavorTest {

    @After
    public void tearDown() {
        System.clearProperty("camera.picture");
    }

    @Test
    public void preLaunchSignUpStoresAnAddressAndRefusesOtherText() {
        PreLaunchActivity screen = AppFlow.launch(new Intent(RuntimeEnvironment.getApplication(), PreLaunchActivity.class));
        TextView email = screen.findViewById(R.id.editText_emailAddress);

        email.setText("not an address");
        screen.findViewById(R.id.button_emailAddress).performClick();
        // Text that is not an email address is refused with a two-line toast.
        assertEquals("Not a valid email address\nEnter a valid email address", ShadowToast.getTextOfLatestToast());

        email.setText("grace@example.com");
        screen.findViewById(R.id.button_emailAddress).performClick();
        AppFlow.idle();
        // startsWith is used because only the start of the confirmation message is pinned.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("grace@example.com\nhas been submitted."));
        StringBuilder stored = new StringBuilder();
        // The stored value is checked through the screen's log lines under this tag: the
        // onComplete message must show the submitted email map and a null database error.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("---PreLaunchActivity")) {
            if (item.msg.startsWith("onComplete()")) {
                stored.append(item.msg);
            }
        }
        assertEquals("onComplete()\nFirebase Input Value: {email=grace@example.com}\ndatabaseError: null", stored.toString());
    }

    @Test
    public void bookScannerOnboardsOnceShowsTheScannedBookAndOffersTheUpgrade() {
        BooksApiServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // BookScannerActivity only forwards, so the next started screen must be the barcode
        // scanner.
        AppFlow.launch(new Intent(RuntimeEnvironment.getApplication(), BookScannerActivity.class));
        Intent scanner = AppFlow.nextStarted(2000);
        assertEquals(BookScannerBarcodeScannerActivity.class.getName(), scanner.getComponent().getClassName());

        ActivityController<Activity> first = AppFlow.controller(scanner);
        // On the first visit, the scanner starts the onboarding, because its seen flag is not yet
        // set.
        Intent onboarding = AppFlow.nextStarted(2000);
        assertEquals(BookScannerOnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        // Launching the onboarding writes its seen flag in onCreate, so the second visit below
        // skips it.
        AppFlow.launch(onboarding);
        // The barcode picture is set only after the onboarding; the scanner, still running, must
        // then open the show-book screen within 5 seconds.
        AppFlow.cameraPicture("9780140449136", BarcodeFormat.EAN_13);
        assertEquals(BookScannerShowBookActivity.class.getName(), AppFlow.nextStarted(5000).getComponent().getClassName());
        // Destroyed so that the second visit builds a fresh scanner; the picture is still set, so
        // that scanner detects the ISBN again.
        first.pause().stop().destroy();

        ActivityController<Activity> second = AppFlow.controller(scanner);
        // With onboarding already seen, the first screen the new scanner starts is show-book.
        Intent showBook = AppFlow.nextStarted(5000);
        second.pause().stop().destroy();
        assertEquals(BookScannerShowBookActivity.class.getName(), showBook.getComponent().getClassName());

        Activity book = AppFlow.launch(showBook);
        // Polls for up to 5 seconds until the lookup result reaches the screen's text views.
        long end = System.currentTimeMillis() + 5000;
        while (!AppFlow.texts(book.getWindow().getDecorView()).contains("Crime and Punishment")
                && System.currentTimeMillis() < end) {
            AppFlow.nextStarted(100);
        }
        // The trailing " | Upgrade" shows that the upgrade button is present while no purchase is
        // recorded.
        assertTrue(AppFlow.texts(book.getWindow().getDecorView()).contains("Crime and Punishment | Fyodor Dostoyevsky | Upgrade"));
        book.findViewById(R.id.bookScannerShowBookUpgradeButton).performClick();
        Intent moreInfo = AppFlow.nextStarted(2000);
        assertEquals(BookScannerMoreInfoActivity.class.getName(), moreInfo.getComponent().getClassName());
        // The more-info screen stays open after it is launched.
        assertFalse(AppFlow.launch(moreInfo).isFinishing());

        // Sets the purchase flag directly in the InAppPurchases preferences; a newly launched
        // show-book screen checks the purchase while building its views and removes the button.
        RuntimeEnvironment.getApplication().getSharedPreferences("InAppPurchases", 0).edit().putBoolean("upgrade_to_pro", true).commit();
        assertFalse(AppFlow.texts(AppFlow.launch(showBook).getWindow().getDecorView()).contains("Upgrade"));
    }
}
