/*
 * Runs the FirebaseUI sign-in flow as soon as it is created and closes itself once the login has
 * been recorded. onCreate picks providers and styling by build flavor and starts the sign-in
 * intent under RC_SIGN_IN. onActivityResult sends that result to handleSignInResponse, which
 * passes a success to LoginHandler and shows a snackbar for each kind of failure.
 */
package com.dratebex.ui.components.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dratebex.helpers.Snackbars;
import com.dratebex.infrastructure.Builds;
import com.dratebex.infrastructure.LoginHandler;
import com.dratebex.dratebex.R;

import java.util.Arrays;
import java.util.List;

public class AuthActivity extends AppCompatActivity {

    private static final String TAG = "AuthActivity";
    /**
     * Request code that links the sign-in result back to this screen; onActivityResult ignores
     * results that carry any other code.
     */
    private static final int RC_SIGN_IN = 456;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth);

        List<AuthUI.IdpConfig> providers;

        // Choose authentication providers
        if (Builds.getFlavor() == Builds.Flavor.LIBROLIBRARYVENUS) {
            // The LIBROLIBRARYVENUS flavor offers phone sign-in only, and every other flavor gets
            // Facebook and email.
            providers = Arrays.asList(
                    new AuthUI.IdpConfig.PhoneBuilder().build()
            );
        }
        else {
            providers = Arrays.asList(
                    new AuthUI.IdpConfig.FacebookBuilder().build(),
                    new AuthUI.IdpConfig.EmailBuilder().build());
        }

        // Create and launch sign-in intent
        AuthUI.SignInIntentBuilder signInBuilder = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setTosAndPrivacyPolicyUrls(
                        "https://www.app-legal.example/terms-of-use/",
                        "https://www.app-legal.example/privacy-policy/")
                .setAvailableProviders(providers)
                .setIsSmartLockEnabled(!Builds.isDebug(), true);

        // Only the two BOOKORGANIZER flavors get the custom logo and theme; the Smart Lock setting
        // above is on only when the build is not a debug build.
        if (Builds.getFlavor() == Builds.Flavor.BOOKORGANIZER || Builds.getFlavor() == Builds.Flavor.BOOKORGANIZERFULL) {
            signInBuilder = signInBuilder
                    .setLogo(R.drawable.book_default)
                    .setTheme(R.style.LoginTheme);
        }

        startActivityForResult(signInBuilder.build(), RC_SIGN_IN);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            handleSignInResponse(resultCode, data);
        }

    }

    private void handleSignInResponse(int resultCode, Intent data) {

        // Read before resultCode is checked because a null response is how the failure branch
        // detects that the user backed out; the success branch does not use it.
        IdpResponse response = IdpResponse.fromResultIntent(data);

        if (resultCode == RESULT_OK) {

            Log.d(TAG, "Logged in");
            // The screen stays open until LoginHandler reports back: finish() runs only on
            // success, and on failure the user sees a generic error and the sign-in UI is not
            // launched again.
            LoginHandler.instance().handleUserLogin(
                    new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            Log.d(TAG, "User logged in.");
                            finish();
                        }
                    },
                    new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "Error while updating user document", e);
                            Snackbars.showSnackbar(AuthActivity.this, R.string.unknown_error);
                        }
                    });

        }

        else { // Signing in failed
            if (response == null) {
                // User pressed back button
                Snackbars.showSnackbar(this, R.string.sign_in_cancelled);
                return;
            }
            // A lost network gets its own message and is not logged; any other error code falls
            // through to the generic message and is logged with the error.
            if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                Snackbars.showSnackbar(this, R.string.no_internet_connection);
                return;
            }
            Snackbars.showSnackbar(this, R.string.unknown_error);
            Log.e(TAG, "Sign-in error: ", response.getError());
        }
    }


}
