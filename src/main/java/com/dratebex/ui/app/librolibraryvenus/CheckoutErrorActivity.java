/*
 * Shows an error description passed in by the launching intent and closes when OK is pressed.
 * CheckoutFinalizeActivity starts it with its own message followed by " Please try again.".
 */
package com.dratebex.ui.app.librolibraryvenus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.dratebex.R;

public class CheckoutErrorActivity extends AppCompatActivity {

    /**
     * Extra key for the description string; a missing extra leaves the text view empty.
     */
    public static String INTENT_KEY = CheckoutErrorActivity.class.getSimpleName() + ".errorDescription";

    private TextView mDescriptionTextView;
    private Button mOkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_error);

        mDescriptionTextView = findViewById(R.id.checkoutErrorDescriptionTextView);
        // The text is set in a runnable posted to the view, so it runs on the UI thread after this
        // method returns.
        mDescriptionTextView.post(new Runnable() {
            @Override
            public void run() {
                String description = (String) getIntent().getSerializableExtra(INTENT_KEY);
                mDescriptionTextView.setText(description);
            }
        });

        mOkButton = findViewById(R.id.checkoutErrorOkButton);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes; callers in this flow have already finished themselves, so the
                // user goes back past the failed step.
                finish();
            }
        });

        LibroAnalytics.getInstance().traceActivityCreated(this);
    }
}
