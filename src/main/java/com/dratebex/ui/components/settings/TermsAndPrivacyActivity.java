/*
 * Displays either the terms of use or the privacy policy, chosen by the string extra that
 * SettingsActivity puts under its INTENT_KEY.
 */
package com.dratebex.ui.components.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dratebex.dratebex.R;

public class TermsAndPrivacyActivity extends AppCompatActivity {


    // Constants
    private static final String TAG = "---TermsAndPrivacy:";


    // Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_privacy);

        // Determine what screen to initialize based on intent key
        Intent intent = getIntent();
        // The activity must be started with this extra; without it fromSettings is null and the
        // equals call below throws NullPointerException.
        String fromSettings = intent.getStringExtra(SettingsActivity.INTENT_KEY);
        // Only an exact match of terms of use picks the terms text; e.g. privacy policy, or any
        // other value, picks the privacy policy.
        int textResource = (fromSettings.equals("terms of use"))
                ? R.string.terms_of_use
                : R.string.privacy_policy;

        // Init view
        TextView textView = findViewById(R.id.terms_or_privacy_TextView);
        textView.setText(textResource);
    }


    // Ui Actions
    public void closeXonClick(View view) {
        // Closing acts like the back button.
        onBackPressed();
    }
}
