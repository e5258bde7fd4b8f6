package com.dratebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.dratebex.dratebex.R;
import com.dratebex.ui.components.add.manual.ManualAddActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part: starts the activities the app asks for and runs its main thread.
 */
public final class AppFlow {

    private AppFlow() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread, letting background work finish, until the app starts an activity or the time is up. */
    public static Intent nextStarted(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null || System.currentTimeMillis() > end) {
                return intent;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Activity> T launch(Intent intent) {
        return AppFlow.<T>controller(intent).get();
    }

    /** Starts the activity the intent names, up to resumed, and runs the main thread. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(Intent intent) {
        try {
            Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts the screen the intent names and, as a person would, signs in on the sign-in screen
     * that the app then opens (through AuthActivity). Returns the first screen, resumed again.
     */
    public static <T extends Activity> ActivityController<T> startSignedIn(Intent intent, String email, String name) {
        FirebaseAuth.getInstance().signOut();
        idle();
        ActivityController<T> first = controller(intent);
        first.pause().stop();
        Activity auth = launch(nextStarted(2000));
        Intent signInIntent = nextStarted(2000);
        Activity signIn = launch(signInIntent);
        View screen = signIn.getWindow().getDecorView();
        ((TextView) screen.findViewWithTag("email")).setText(email);
        ((TextView) screen.findViewWithTag("name")).setText(name);
        screen.findViewWithTag("signIn").performClick();
        shadowOf(auth).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
        first.restart().resume();
        idle();
        return first;
    }

    /** Adds a book as a person does: the organizer's add button, its Write button, then ManualAddActivity's form. */
    public static void addByHand(ActivityController<? extends Activity> organizer, String title, String author) {
        organizer.get().findViewById(R.id.book_add_content_libro_library_FAB).performClick();
        organizer.get().findViewById(R.id.book_add_write_content_libro_library_FAB).performClick();
        Intent add = nextStarted(2000);
        organizer.pause().stop();
        ManualAddActivity manualAdd = launch(add);
        ((TextView) manualAdd.findViewById(R.id.manualAddTitleEditText)).setText(title);
        ((TextView) manualAdd.findViewById(R.id.manualAddAuthorEditText)).setText(author);
        ViewGroup form = (ViewGroup) manualAdd.findViewById(R.id.manualAddTitleEditText).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
        organizer.restart().resume();
        idle();
    }

    /**
     * The properties of the latest event of the type in the analytics SDK's own store on the device, read
     * through the SDK's database helper, waiting up to the time given for the SDK's thread to write it.
     */
    @SuppressWarnings("unchecked")
    public static JSONObject analyticsEvent(String type, long millis) throws Exception {
        Field field = AmplitudeClient.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        Object store = field.get(Amplitude.getInstance());
        Method events = store.getClass().getDeclaredMethod("getEvents", long.class, long.class);
        events.setAccessible(true);
        JSONObject found = null;
        for (long end = System.currentTimeMillis() + millis; found == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (JSONObject event : (List<JSONObject>) events.invoke(store, -1L, -1L)) {
                if (event.getString("event_type").equals(type)) {
                    found = event.getJSONObject("event_properties");
                }
            }
        }
        return found;
    }

    /** Points the camera stand-in at a picture of a barcode holding the text. */
    public static void cameraPicture(String text, BarcodeFormat format) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, format, 400, format == BarcodeFormat.QR_CODE ? 400 : 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            File file = File.createTempFile("camera", ".png");
            file.deleteOnExit();
            ImageIO.write(image, "png", file);
            System.setProperty("camera.picture", file.getPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts a person sees on the screen, in order. */
    public static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        collectTexts(view, builder);
        return builder.toString();
    }

    private static void collectTexts(View view, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                builder.append(builder.length() == 0 ? "" : " | ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }
}
