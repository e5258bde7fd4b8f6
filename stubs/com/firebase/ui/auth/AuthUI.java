// Stand-in for FirebaseUI's AuthUI: its sign-in intent opens the stand-in SignInActivity.
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {

    private static final AuthUI sInstance = new AuthUI();

    public static AuthUI getInstance() {
        return sInstance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * FirebaseUI also signs out of the identity providers and finishes its task later; this stub
     * ignores the context, only clears the FirebaseAuth user and returns a task that is already
     * complete.
     */
    public Task<Void> signOut(@NonNull Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static final class IdpConfig {

        private IdpConfig() {
        }

        public static class Builder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static final class EmailBuilder extends Builder {
        }

        public static final class PhoneBuilder extends Builder {
        }

        public static final class FacebookBuilder extends Builder {
        }
    }

    /**
     * The stand-in screen asks for an e-mail address whatever the providers, links and logo.
     */
    public static final class SignInIntentBuilder {

        private int mTheme;

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enableCredentials, boolean enableHints) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public Intent build() {
            return new Intent(ActivityThread.currentApplication(), SignInActivity.class)
                    .putExtra(SignInActivity.EXTRA_THEME, mTheme);
        }
    }
}
