/*
 * Shows a full-screen splash and, after a fixed wait, opens the main screen for the current build
 * flavor, then closes itself. onCreate starts a BackgroundTask that sleeps on a worker thread. Its
 * onPostExecute then runs on the main thread, chooses the target activity in startAppActivity and
 * finishes the splash. At the same time, a signed-in, non-anonymous user is passed to
 * LoginHandler. That result is only logged and never delays or redirects the navigation. onDestroy
 * cancels the task, which ties navigation to the splash's lifecycle.
 */
package com.dratebex.ui.components.launch;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dratebex.infrastructure.Builds;
import com.dratebex.infrastructure.LibroConfig;
import com.dratebex.infrastructure.LoginHandler;
import com.dratebex.infrastructure.Users;
import com.dratebex.dratebex.R;
import com.dratebex.ui.app.bookorganizer.BookOrganizerActivity;
import com.dratebex.ui.app.bookorganizerlite.BookOrganizerLiteActivity;
import com.dratebex.ui.app.bookscanner.BookScannerActivity;
import com.dratebex.ui.app.dratebex.DrateBexActivity;
import com.dratebex.ui.app.librolibraryvenus.DrateBexVenusActivity;
import com.dratebex.ui.components.prelaunch.PreLaunchActivity;

public class LaunchScreenActivity extends AppCompatActivity {

    /**
     * Wait in milliseconds passed to Thread.sleep, so 3000 gives a three-second splash.
     */
    private static final int SPLASH_TIME = 3000;
    private View mContentView;
    /**
     * Kept in a field so onDestroy can cancel the same task that onCreate started.
     */
    private BackgroundTask mBackgroundTask;
    private static String TAG = "LaunchScreenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_screen);

        mContentView = findViewById(R.id.fullscreen_content);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        hideActionBar();

        // Each onCreate makes a fresh task, so a recreated splash waits the full three seconds
        // again while the old task is cancelled.
        mBackgroundTask = new BackgroundTask();
        mBackgroundTask.execute();

        // Check if the user is logged in and if the user is not anonymous
        if (Users.getFirebaseUser() != null && !Users.getFirebaseUser().isAnonymous())
        {
            // Runs alongside the splash timer; the next screen opens after three seconds whether
            // or not this call has finished.
            LoginHandler.instance().handleUserLogin(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    Log.d(TAG, "User logged in.");
                }
            }, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.w(TAG, "Error while updating user document", e);
                    // In debug builds the failure is rethrown out of the listener; release builds
                    // only log the warning.
                    if (Builds.isDebug())
                    {
                        throw new RuntimeException("Error while updating user document", e);
                    }
                }
            });
        }
    }

    /**
     * A splash left early (Back) or recreated (rotation) cancels its timer, so the next screen
     * opens once, and only from a splash still shown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the sleeping worker; a cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so startAppActivity is skipped.
        mBackgroundTask.cancel(true);
    }

    /**
     * Does nothing beyond the superclass call.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread and onPostExecute on the main thread,
     * where starting activities is allowed.
     */
    private class BackgroundTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // An interrupt ends the wait early. Unless the task was cancelled, onPostExecute
                // still starts the next screen.
                Thread.sleep(SPLASH_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            startAppActivity();
            // Finishing after starting the next screen removes the splash from the back stack, so
            // Back from the next screen does not return here.
            LaunchScreenActivity.this.finish();
        }

        void startAppActivity() {

            // The FULL variants share the activity of their base flavor. Any flavor not listed
            // reaches default and throws IllegalStateException on the main thread once the splash
            // wait ends.
            switch(Builds.getFlavor()) {
                case LIBROLIBRARYVENUS:
                    // With the prelaunch signup flag on, both DrateBex flavors show
                    // PreLaunchActivity instead of their main activity.
                    if (LibroConfig.getInstance().enablePrelaunchSignupView())
                    {
                        Intent intent = new Intent(LaunchScreenActivity.this, PreLaunchActivity.class);
                        startActivity(intent);
                        // Each branch breaks out of the switch itself, so LIBROLIBRARYVENUS never
                        // falls through into the DRATEBEX case.
                        break;
                    }
                    else
                    {
                        Intent intent = new Intent(LaunchScreenActivity.this, DrateBexVenusActivity.class);
                        startActivity(intent);
                        break;
                    }

                case DRATEBEX:
                    if (LibroConfig.getInstance().enablePrelaunchSignupView())
                    {
                        Intent intent = new Intent(LaunchScreenActivity.this, PreLaunchActivity.class);
                        startActivity(intent);
                        break;
                    }
                    else
                    {
                        Intent intent = new Intent(LaunchScreenActivity.this, DrateBexActivity.class);
                        startActivity(intent);
                        break;
                    }

                case BOOKORGANIZER:
                case BOOKORGANIZERFULL:
                    startActivity(new Intent(LaunchScreenActivity.this, BookOrganizerActivity.class));
                    break;

                case BOOKORGANIZERLITE:
                case BOOKORGANIZERLITEFULL:
                    startActivity(new Intent(LaunchScreenActivity.this, BookOrganizerLiteActivity.class));
                    break;

                case BOOKSCANNER:
                case BOOKSCANNERFULL:
                    startActivity(new Intent(LaunchScreenActivity.this, BookScannerActivity.class));
                    break;

                default:
                    throw new IllegalStateException("Unknown flavor " + Builds.getFlavor());
            }
        }
    }
}
