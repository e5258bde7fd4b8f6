// Stand-in for Firebase Auth's FirebaseAuth: holds the signed-in user and tells its listeners.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private final List<AuthStateListener> mListeners = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * The listener is told the current state right away (posted to the main thread, as Firebase
     * does), then after each sign-in and sign-out.
     */
    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        mListeners.add(listener);
        notifyListener(listener);
    }

    /**
     * Signs the given user in; the stand-in sign-in screen calls it.
     */
    public void updateCurrentUser(@NonNull FirebaseUser user) {
        setCurrentUser(user);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    private void setCurrentUser(@Nullable FirebaseUser user) {
        mCurrentUser = user;
        for (AuthStateListener listener : mListeners) {
            notifyListener(listener);
        }
    }

    private void notifyListener(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
