/*
 * Shows how many book documents the user has against the quota and lets them start a subscription
 * purchase through the Play billing client. onCreate fills the count label and then calls
 * initBilling. initBilling builds the client with a purchase listener and connects; once connected
 * it queries product details, which fill the product fields and append the price to the subscribe
 * button. Those fields are shared state: onPurchasesUpdated passes them to
 * PurchaseAnalytics.tracePurchase, so they are still null if a purchase completes before the
 * details reply arrives.
 */
package com.dratebex.ui.components.purchase;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dratebex.data.firestore.SynchronizedBookDocuments;
import com.dratebex.helpers.Quotas;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.dratebex.R;
import com.dratebex.ui.app.bookorganizer.purchase.InAppPurchases;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows the current book count against its limit and offers a subscription.
 */
public class PayWallActivity extends AppCompatActivity {

    
    // Attributes
    private TextView mLimitCountTextView;
    private Button mPurchaseButton;
    /**
     * Created in initBilling; onSubscribeButtonClicked needs it, so it relies on onCreate having
     * run first.
     */
    private BillingClient mBillingClient;
    /**
     * Filled only by the SKU details reply and null until then; PurchaseAnalytics skips the price
     * while it is null.
     */
    private Long mProductPriceAmountMicros;
    private String mProductName;
    private String mProductSKU;
    private String mProductPrice;
    private String mProductPriceCurrencyCode;
    
    
    // Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wall);
        
        mLimitCountTextView = findViewById(R.id.pay_wall_activity_limit_text_view);
        // The label reads as the document count, a slash, then the quota; e.g. 7 synchronized
        // documents gives 7 / followed by Quotas.MAX_BOOK_COUNT.
        String bookCount = SynchronizedBookDocuments.getInstance().getCurrentBookDocuments().size() + " / " +
                Quotas.MAX_BOOK_COUNT;
        mLimitCountTextView.setText(bookCount);
    
        mPurchaseButton = findViewById(R.id.pay_wall_activity_subscribe_button);
    
        // Runs last, so mPurchaseButton is already found when the details reply edits its text.
        initBilling();
    }
    
    
    // Ui Actions
    public void onSubscribeButtonClicked(View view) {
        // When the product is already flagged as owned, a toast replaces the billing flow and no
        // second purchase starts.
        if (InAppPurchases.isPurchased()) {
            Toasts.show(this, "Already purchased!");
            return;
        }
        
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(InAppPurchases.getProductId())
                .setType(BillingClient.SkuType.SUBS)
                .build();
        // Only the launch result is checked here; the purchase outcome arrives later in
        // onPurchasesUpdated.
        int responseCode = mBillingClient.launchBillingFlow(this, flowParams);
    
        if (responseCode != BillingClient.BillingResponse.OK) {
            LibroErrors.logAndShow(this, null, "Unsuccessful billing flow response: " + responseCode);
        }
    }
    
    
    
    // Private helpers
    private void initBilling() {
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                        // OK with a null list does not match this branch or the cancel branch, so
                        // it ends in the error branch.
                        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                            
                            // Each returned purchase is marked owned, announced and traced;
                            // analytics gets whatever product fields the details query has set so
                            // far.
                            for (Purchase purchase : purchases) {
                                String productId = purchase.getSku();
                                com.dratebex.helpers.InAppPurchases.setIsPurchased(productId, true);
                                Toasts.show(PayWallActivity.this, "Purchase successful!");
    
                                PurchaseAnalytics.tracePurchase(
                                        purchase, mProductName, mProductPriceAmountMicros, mProductPriceCurrencyCode);
                            }
                            
                        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                            Toasts.show(PayWallActivity.this, "User cancelled.");
                        } else {
                            // Handle any other error codes.
                            LibroErrors.logAndShow(PayWallActivity.this, null, "Error with purchase!");
                        }
                    }
                })
                .build();
        
        // Connecting is asynchronous, and the details query runs only after setup reports OK.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    
                    List<String> skuList = new ArrayList<>();
                    skuList.add(InAppPurchases.getProductId());
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                        // Each entry overwrites the same product fields, so with
                                        // several entries the last one wins.
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            mProductName = skuDetails.getTitle();
                                            mProductSKU = skuDetails.getSku();
                                            mProductPrice = skuDetails.getPrice();
                                            mProductPriceCurrencyCode = skuDetails.getPriceCurrencyCode();
                                            mProductPriceAmountMicros = skuDetails.getPriceAmountMicros();
    
                                            // The price is appended to the current label, e.g.
                                            // Subscribe with price 2.99 becomes Subscribe 2.99; a
                                            // further entry would append again.
                                            String buttonText = mPurchaseButton.getText().toString();
                                            buttonText += " " + mProductPrice;
                                            mPurchaseButton.setText(buttonText);
                                            
                                            // The returned SKU must equal the configured product
                                            // id; any other SKU throws from inside this callback.
                                            if (InAppPurchases.getProductId().equals(mProductSKU)) {
                                                Toasts.show(PayWallActivity.this, "Price of subscription is " + mProductPrice);
                                            } else {
                                                throw new IllegalStateException("Unknown SKU " + mProductSKU);
                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    // On setup failure the button keeps its text and the product fields stay null.
                    Toasts.show(PayWallActivity.this, "Error setting up billing! Response code: " + billingResponseCode);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {}
        });
    }
}
