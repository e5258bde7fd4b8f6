/*
 * This is the entry activity: it resolves any incoming Firebase dynamic link and then hands off to
 * the launch screen. onCreate registers success and failure listeners on the async link lookup. It
 * records an analytics trace, starts LaunchScreenActivity, and finishes itself. When a resolved
 * link carries an invitationId query parameter, the success path hands the id to
 * InvitationDeeplinkHandler, and it logs an Amplitude launch event afterwards. Errors are reported
 * through LibroErrors.
 */
package com.dratebex.ui.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.dratebex.infrastructure.InvitationDeeplinkHandler;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.dratebex.dratebex.BuildConfig;
import com.dratebex.ui.components.launch.LaunchScreenActivity;

import org.json.JSONObject;

/**
 * Entry activity: handles incoming dynamic links and forwards to the launch screen.
 */

public class MainActivity extends AppCompatActivity {

    /**
     * Log tag for this activity.
     */
    private static final String TAG = "MainActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listeners are registered before finish(). They are tied to this activity, which finishes
        // in onCreate and so never stops, so they still run once the link is resolved.
        handleDeepLinks();
        // Casting null selects the traceEvent overload that takes a JSONObject, since a bare null
        // could match more than one overload.
        LibroAnalytics.getInstance().traceEvent("MainActivity: onCreate()", (JSONObject) null);


        
        Log.d(TAG, "Main activity started. DEBUG: " + (BuildConfig.DEBUG ? "yes" : "no"));
        // The application context is used to start the launch screen; the new screen does not
        // depend on this activity, which is about to finish.
        startActivity(new Intent(getApplicationContext(), LaunchScreenActivity.class));
        // Finishing here keeps MainActivity off the back stack, so pressing back on the launch
        // screen does not return to it.
        finish();
    }

    /**
     * These lifecycle overrides only call super and keep no state.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * ****************************************************************************************************************
     * ****************************************************************************************************************
     * ****************************************************************************************************************
     * ****************************************************************************************************************
     * Private: Class Methods /  Helper functions
     * ****************************************************************************************************************
     * ****************************************************************************************************************
     * ****************************************************************************************************************
     * ****************************************************************************************************************
     *
     */

    private void handleDeepLinks() {
        // The link is resolved from the launching intent asynchronously; the result arrives later
        // in one of the two listeners below.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (null when the app wasn't opened by a dynamic link)
                        Uri deepLink  = null;
                        // The data is null when the intent carried no dynamic link, and in that
                        // case deepLink stays null.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            Log.d(TAG, "Deep link is " + deepLink.toString());
                        }


                        // The link is processed only when it has an invitationId parameter; links
                        // without it skip the handler.
                        if (deepLink != null && deepLink.getQueryParameterNames().contains("invitationId")) {
                            String invitationID = deepLink.getQueryParameter("invitationId");
                            InvitationDeeplinkHandler handler = new InvitationDeeplinkHandler(invitationID);
                            handler.process();
                        }


                        // This runs on every successful lookup, including when no dynamic link was
                        // present.
                        Amplitude.getInstance().logEvent("MainActivity: App Launched by Firebase DynamicLink");

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // MainActivity.this is required because a plain this here refers to the
                        // anonymous listener, not the activity.
                        LibroErrors.logAndShow(MainActivity.this,
                                e,
                                "Error handling deep link!");
                    }
                });
    }

}
