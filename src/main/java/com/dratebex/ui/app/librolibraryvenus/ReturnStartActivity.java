/*
 * Entry screen of the book return flow. It receives the asset as an intent extra and, when the
 * start button is tapped with a network connection, hands it to ReturnConfirmEntityActivity and
 * closes.
 */
package com.dratebex.ui.app.librolibraryvenus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.common.base.Preconditions;
import com.dratebex.data.firestore.AssetDocument;
import com.dratebex.helpers.Connectivities;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.dratebex.R;

public class ReturnStartActivity extends AppCompatActivity {

    /**
     * Extra key under which the AssetDocument parcel arrives.
     */
    public static String INTENT_KEY = "ReturnStartActivity.assetId";

    private AssetDocument mAssetDocument;

    private Button mStartButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAssetDocument = getIntent().getParcelableExtra(INTENT_KEY);
        // A missing asset throws NullPointerException before the layout is set.
        Preconditions.checkNotNull(mAssetDocument);

        initViews();

        LibroAnalytics.getInstance().traceActivityCreated(this);
    }

    private void initViews() {
        setContentView(R.layout.activity_return_start);
        mStartButton = findViewById(R.id.returnStartStartReturnButton);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked only at tap time; without it a toast is shown and the
                // screen stays open so the user can retry.
                if (Connectivities.isNetworkAvailable(ReturnStartActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), ReturnConfirmEntityActivity.class);
                    intent.putExtra(ReturnConfirmEntityActivity.INTENT_KEY, mAssetDocument);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack once scanning begins.
                    finish();
                } else {
                    Toasts.show(ReturnStartActivity.this, "Need network connection to start!");
                }
            }
        });
    }
}
