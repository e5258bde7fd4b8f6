/*
 * Closing screen of the return flow: shows a thank-you text whose links can be tapped and an OK
 * button that closes the screen.
 */
package com.dratebex.ui.app.librolibraryvenus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.dratebex.R;

public class ReturnThankyouActivity extends AppCompatActivity {

    private TextView mTextView;
    private Button mOkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_thankyou);

        mTextView = findViewById(R.id.returnThankYouDetailTextView);
        // LinkMovementMethod makes links in the text view respond to taps.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mOkButton = findViewById(R.id.returnFinalizeOkButton);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish returns to whatever activity lies beneath this one in the task.
                finish();
            }
        });

        LibroAnalytics.getInstance().traceActivityCreated(this);
    }
}
