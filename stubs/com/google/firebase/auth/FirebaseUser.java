// Stand-in for Firebase Auth's FirebaseUser: a user signed in with an e-mail address.
package com.google.firebase.auth;

import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final String mUid;
    private final String mEmail;
    private final String mDisplayName;

    public FirebaseUser(String uid, String email, @Nullable String displayName) {
        mUid = uid;
        mEmail = email;
        mDisplayName = displayName;
    }

    @Override
    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        return mEmail;
    }

    @Nullable
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * E-mail sign-in gives no phone number.
     */
    @Nullable
    public String getPhoneNumber() {
        return null;
    }

    public boolean isAnonymous() {
        return false;
    }

    @Override
    public String getProviderId() {
        return "password";
    }

    /**
     * The e-mail provider is the only one linked.
     */
    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(this);
    }
}
