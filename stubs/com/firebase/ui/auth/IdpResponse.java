// Stand-in for FirebaseUI's IdpResponse: the outcome of the stand-in sign-in screen.
package com.firebase.ui.auth;

import android.content.Intent;
import android.support.annotation.Nullable;

public class IdpResponse {

    static final String EXTRA_EMAIL = "com.firebase.ui.auth.EMAIL";

    private IdpResponse() {
    }

    /**
     * Null when the screen returned no sign-in (the person backed out).
     */
    @Nullable
    public static IdpResponse fromResultIntent(@Nullable Intent resultIntent) {
        return resultIntent != null && resultIntent.hasExtra(EXTRA_EMAIL) ? new IdpResponse() : null;
    }

    /**
     * The stand-in screen returns a response only for a sign-in that worked.
     */
    @Nullable
    public FirebaseUiException getError() {
        return null;
    }
}
