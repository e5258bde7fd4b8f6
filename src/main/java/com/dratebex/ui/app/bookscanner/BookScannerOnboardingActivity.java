/*
 * Shows the scanning instructions and, as soon as the screen is created, records in the app's
 * private preferences that they have been seen. shouldShowOnboardingActivity reads that same flag,
 * so it returns true only until this activity's onCreate has run once.
 */
package com.dratebex.ui.app.bookscanner;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dratebex.dratebex.R;

/**
 * Explains how to scan; shown until it has been seen once on this device.
 */
public class BookScannerOnboardingActivity extends AppCompatActivity {

    private static String ONBOARDING_PREF_KEY = "BookScannerOnboarding";
    private static String IS_SEEN_KEY = "isSeen";

    private Button mCloseButton;

    /**
     * A missing flag reads as false, so on a fresh install this returns true.
     */
    public static boolean shouldShowOnboardingActivity(Context context) {
        return !context.getSharedPreferences(ONBOARDING_PREF_KEY, Context.MODE_PRIVATE)
                .getBoolean(IS_SEEN_KEY, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_scanner_onboarding);

        // Written synchronously on creation rather than on close, so leaving with Back still marks
        // the instructions as seen.
        getSharedPreferences(ONBOARDING_PREF_KEY, Context.MODE_PRIVATE).edit()
                .putBoolean(IS_SEEN_KEY, true)
                .commit();

        mCloseButton = findViewById(R.id.bookScannerOnboardingCloseButton);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
