/*
 * Runs the upgrade screen and Google Play Billing for the book scanner. On create it connects a
 * BillingClient and looks up either the weekly subscription SKU or the one-time upgrade SKU,
 * depending on LibroConfig, then appends the price to the upgrade button's label. Tapping upgrade
 * launches the billing flow for the same choice. The purchases listener and the restore button
 * both turn a returned SKU into an InAppPurchases flag. The two purchase buttons are wired only in
 * the BOOKSCANNER flavor and removed in others, while billing still connects.
 */
package com.dratebex.ui.app.bookscanner;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.Builds;
import com.dratebex.infrastructure.LibroConfig;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.dratebex.R;
import com.dratebex.ui.app.bookscanner.purchase.InAppPurchases;

import java.util.ArrayList;
import java.util.List;

public class BookScannerMoreInfoActivity extends AppCompatActivity {

    /**
     * Built and connected in initBilling; purchase and restorePurchase reuse this instance.
     */
    private BillingClient mBillingClient;
    /**
     * Holds the last price from the SKU details callback and is used only in the price toast.
     */
    private String mUpgradePrice;

    // UI
    private ImageButton mCloseButton;
    private Button mUpgradeButton;
    private Button mRestorePurchaseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // initViews must run first, because the SKU details callback writes into mUpgradeButton.
        initViews();
        initBilling();
    }

    private void initViews() {
        setContentView(R.layout.activity_book_scanner_more_info);

        mUpgradeButton = findViewById(R.id.bookScannerUpgradeButton);
        // The price is appended to this label later, so a returned price "1.99" turns "Subscribe"
        // into "Subscribe 1.99".
        if (LibroConfig.getInstance().enableBookScannerSubscription())
            mUpgradeButton.setText("Subscribe");
        mRestorePurchaseButton = findViewById(R.id.bookScannerRestorePurchaseButton);

        if (Builds.getFlavor() == Builds.Flavor.BOOKSCANNER) {
            mUpgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchase();
                }
            });
            mRestorePurchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    restorePurchase();
                }
            });
        } else { // other flavors don't show the upgrade buttons
            // The restore button is removed through the upgrade button's parent, so the layout
            // must keep both as siblings.
            final ViewGroup parentView = (ViewGroup) mUpgradeButton.getParent();
            parentView.removeView(mRestorePurchaseButton);
            parentView.removeView(mUpgradeButton);
        }

        mCloseButton = findViewById(R.id.bookScannerMoreInfoCloseButton);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void initBilling() {

        // Receives the results of flows started by purchase(). An OK result with a non-null list
        // handles each purchase, a cancel shows a toast, and every other code is logged and shown.
        mBillingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                // To be notified of updates to purchases initiated by user.
                if (responseCode == BillingClient.BillingResponse.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                    Toasts.show(BookScannerMoreInfoActivity.this, "User cancelled.");
                } else {
                    // Handle any other error codes.
                    LibroErrors.logAndShow(BookScannerMoreInfoActivity.this, null, "Error with purchase!");
                }
            }
        }).build();

        // The connection is asynchronous, and the price lookup runs only once setup reports OK.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.

                    List<String> skuList = new ArrayList<>();
                    // The same LibroConfig flag chooses the label, this SKU and the one in
                    // purchase(), so the shown price matches the flow that is launched.
                    if (LibroConfig.getInstance().enableBookScannerSubscription()) { // Use weekly subscription
                        skuList.add(InAppPurchases.getBookScannerWeeklySubscriptionSkuId());
                    } else
                        skuList.add(InAppPurchases.getBookScannerUpgradeSkuId());
                    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                    skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                    mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

                                    // Each returned SKU appends its price to the current label, so
                                    // the label stays single-priced only because just one SKU is
                                    // requested.
                                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null)
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();

                                            mUpgradePrice = price;
                                            String text = mUpgradeButton.getText().toString() + " " + price;
                                            mUpgradeButton.setText(text);

                                            // A SKU that matches neither id throws
                                            // IllegalStateException inside this callback.
                                            if (InAppPurchases.getBookScannerUpgradeSkuId().equals(sku))
                                                Toasts.show(BookScannerMoreInfoActivity.this, "Price of purchase is " + mUpgradePrice);
                                            else if (InAppPurchases.getBookScannerWeeklySubscriptionSkuId().equals(sku))
                                                Toasts.show(BookScannerMoreInfoActivity.this, "Price of subscription is " + mUpgradePrice);
                                            else
                                                throw new IllegalStateException("Unknown SKU " + sku);
                                        }
                                }
                            });
                } else {
                    // The toast includes the setup response code.
                    Toasts.show(BookScannerMoreInfoActivity.this, "Error setting up billing! Response code: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void purchase() {
        // The subscription flag picks both the SKU and the type, SUBS for the weekly subscription
        // and INAPP for the one-time upgrade.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(LibroConfig.getInstance().enableBookScannerSubscription()
                        ? InAppPurchases.getBookScannerWeeklySubscriptionSkuId() : InAppPurchases.getBookScannerUpgradeSkuId())
                .setType(LibroConfig.getInstance().enableBookScannerSubscription()
                        ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP)
                .build();
        // This code only reports whether the flow could be launched; the purchase result arrives
        // later in onPurchasesUpdated.
        int responseCode = mBillingClient.launchBillingFlow(this, flowParams);

        if (BillingClient.BillingResponse.OK != responseCode)
            LibroErrors.logAndShow(this, null, "Unsuccessful billing flow response: " + responseCode);
    }

    private void restorePurchase() {
        // The first purchase whose SKU matches either id sets its flag and returns. If none
        // matches, or the list is null, the not-found toast is shown.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getPurchasesList() != null)
            for (Purchase each : result.getPurchasesList())
                if (each.getSku().equals(InAppPurchases.getBookScannerUpgradeSkuId())) {
                    Toasts.show(BookScannerMoreInfoActivity.this, "Purchase restored successfully.");
                    InAppPurchases.setIsPurchasedBookScanner();
                    return;
                } else if (each.getSku().equals(InAppPurchases.getBookScannerWeeklySubscriptionSkuId())) {
                    Toasts.show(BookScannerMoreInfoActivity.this, "Subscription restored successfully.");
                    InAppPurchases.setIsSubscriptionBookScanner();
                    return;
                }
        Toasts.show(BookScannerMoreInfoActivity.this, "Sorry, no purchase not found.");
    }

    private void handlePurchase(Purchase purchase) {

        // The order id is shown for every purchase, including SKUs that match neither id.
        Toasts.show(BookScannerMoreInfoActivity.this, "Purchase ID: " + purchase.getOrderId());

        // A SKU that matches neither id sets no flag.
        if (InAppPurchases.getBookScannerUpgradeSkuId().equals(purchase.getSku()))
            InAppPurchases.setIsPurchasedBookScanner();
        else if (InAppPurchases.getBookScannerWeeklySubscriptionSkuId().equals(purchase.getSku()))
            InAppPurchases.setIsSubscriptionBookScanner();
    }
}
