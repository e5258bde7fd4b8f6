/*
 * Settings menu whose handlers, bound from the layout, open the feedback, about, and terms or
 * privacy screens, or sign the user out. INTENT_KEY is the extra name that TermsAndPrivacyActivity
 * reads to choose its text. The two handlers that open that screen differ only in the value they
 * pass.
 */
package com.dratebex.ui.components.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dratebex.helpers.Toasts;
import com.dratebex.dratebex.R;

public class SettingsActivity extends AppCompatActivity {


    // Constants
    private static final String TAG = "---SettingsActivity:";
    /**
     * Public because TermsAndPrivacyActivity reads the extra by this key.
     */
    public static final String INTENT_KEY = "IntentKEY-SettingsActivity";

    // Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }


    // Click Listeners
    public void leaveFeedbackOnClick(View view) {
        Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
        startActivity(feedbackIntent);
    }

    public void aboutOnClick(View view) {
        Intent aboutIntent = new Intent(this, AboutActivity.class);
        startActivity(aboutIntent);
    }

    public void termsOfUseOnClick(View view) {
        Intent termsOfUseIntent = new Intent(this, TermsAndPrivacyActivity.class);
        // Only this exact string selects the terms text; any other value shows the privacy policy.
        termsOfUseIntent.putExtra(INTENT_KEY, "terms of use");
        startActivity(termsOfUseIntent);
    }

    public void privacyPolicyOnClick(View view) {
        Intent privacyPolicyIntent = new Intent(this, TermsAndPrivacyActivity.class);
        // This value takes the privacy branch there because it is not the terms string.
        privacyPolicyIntent.putExtra(INTENT_KEY, "privacy policy");
        startActivity(privacyPolicyIntent);
    }

    public void logoutOnClick(View view) {
        // Sign-out runs asynchronously; the toast and finish run on completion.
        AuthUI.getInstance()
                .signOut(this)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    // The task result is not inspected, so this runs the same way whether sign-out
                    // succeeded or failed.
                    public void onComplete(@NonNull Task<Void> task) {
                        Toasts.show(SettingsActivity.this, "Logged out!");
                        finish();
                    }
                });
    }
}
