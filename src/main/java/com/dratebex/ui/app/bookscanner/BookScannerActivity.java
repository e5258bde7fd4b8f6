/*
 * Acts only as an entry point that passes control to the barcode scanner screen.
 */
package com.dratebex.ui.app.bookscanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dratebex.dratebex.R;

public class BookScannerActivity extends AppCompatActivity {

    /**
     * Forwards to {@link BookScannerBarcodeScannerActivity} and closes itself
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_scanner);

        startActivity(new Intent(getApplicationContext(), BookScannerBarcodeScannerActivity.class));

        // Finishing right after startActivity leaves this screen out of the back stack, so
        // pressing Back from the scanner skips it.
        finish();
    }

}
