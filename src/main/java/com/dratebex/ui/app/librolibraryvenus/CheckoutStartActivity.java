/*
 * Entry screen of checkout: its one button opens the entity scanner,
 * CheckoutConfirmEntityActivity, only when a network connection is available, and then closes this
 * screen. Without a connection it shows a toast and stays open.
 */
package com.dratebex.ui.app.librolibraryvenus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dratebex.helpers.Connectivities;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.dratebex.R;

public class CheckoutStartActivity extends AppCompatActivity {

    private Button mStartButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_start);

        mStartButton = findViewById(R.id.checkoutStartStartButton);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at click time, so a connection restored while the screen is open is
                // picked up.
                if (Connectivities.isNetworkAvailable(CheckoutStartActivity.this)) {
                    Intent barcodeScannerIntent = new Intent(getApplicationContext(), CheckoutConfirmEntityActivity.class);
                    startActivity(barcodeScannerIntent);
                    // Finishing means back from the scanner does not return to this start screen.
                    finish();
                } else {
                    Toasts.show(CheckoutStartActivity.this, "Need network connection to start!");
                }
            }
        });

        LibroAnalytics.getInstance().traceActivityCreated(this);
    }
}
