/*
 * A debug screen with one button that starts TestGoogleBooksApiActivity.
 */
package com.dratebex.ui.components.adminconsole;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dratebex.dratebex.R;
import com.dratebex.ui.components.adminconsole.booksearch.TestGoogleBooksApiActivity;

/**
 * Debug tools: opens TestGoogleBooksApiActivity.
 */
public class DebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        // The layout must contain this button; findViewById returns null otherwise, and setting
        // the listener then throws.
        Button testGoogleBooksApiButton = findViewById(R.id.debugTestGoogleBooksApiButton);
        testGoogleBooksApiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), TestGoogleBooksApiActivity.class));
            }
        });
    }
}
