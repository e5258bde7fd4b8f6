package com.dratebex.ui.components.prelaunch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dratebex.infrastructure.Builds;
import com.dratebex.dratebex.R;
import com.dratebex.ui.app.dratebex.DrateBexActivity;
import com.dratebex.ui.app.librolibraryvenus.DrateBexVenusActivity;
import com.dratebex.ui.components.adminconsole.DebugActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * This activity will allow users to enter their email address
 * so that they will receive a notification when our app is ready.
 */
public class PreLaunchActivity extends AppCompatActivity {
    private static final String TAG = "---PreLaunchActivity";

    private static final String PRELAUNCH_PREFS_NAME = "PrelaunchPref";
    private static final String SAVE_EMAIL_PREF_KEY = "shared-pref-key";

    private EditText emailAddrEditText;
    private String emailAddress;
    private String emailSaved;
    //Keeps track of how many times logo has been tapped:
    private int logoCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        setContentView(R.layout.activity_pre_launch);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Create instance of EditText for user to enter their email address:
        emailAddrEditText = findViewById(R.id.editText_emailAddress);

        //If the user has a pre-saved email address, it is populated in the EditText field hint:
        restoreUserEmail();

        //Click action for 'Submit' button:
        Button submitButton = findViewById(R.id.button_emailAddress);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View v) {
                Log.e(TAG, "SUBMIT EMAIL Button Pressed");
                String event = "PreLaunchActivity: SUBMIT EMAIL";
                Amplitude.getInstance().logEvent(event);

                //Obtain the input from user and store as string in emailAddress:
                emailAddress = emailAddrEditText.getText().toString();
                Log.i(TAG, "emailAddress:" + emailAddress);
                Log.i(TAG, "isValidEmail(emailAddress): " + isValidEmail(emailAddress));

                //Check to see if its a valid email address:
                if (isValidEmail(emailAddress)) {
                    //If valid, save and then copied into the hint input field:
                    emailSaved = emailAddress;
                    // The hint only shows while the field is empty, so typed text still covers the
                    // saved address.
                    emailAddrEditText.setHint(emailSaved);

                    Log.i(TAG, "Valid email address -- isValidEmail(emailAddress): "
                            + isValidEmail(emailAddress));
                    //Notify user email address has been submitted:
                    Toast.makeText(PreLaunchActivity.this, emailAddress +
                            "\nhas been submitted.\n" +
                            "Libro Library will notify you when our app is ready!", Toast.LENGTH_LONG)
                            .show();

                    //Save the email address in Firebase:
                    Map<String, String> jsonHashMap = new HashMap<>();
                    jsonHashMap.put("email", emailAddress);
                    //Reference and save email address:
                    DatabaseReference dbReferenceChild = FirebaseDatabase.getInstance().getReference()
                            .child("signup")
                            .child("emailAddresses");
                    //Push the email address to Firebase DB under signup 'node':
                    dbReferenceChild.push().setValue(jsonHashMap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            Log.i(TAG, "onComplete()\n" +
                                    "Firebase Input Value: " + String.valueOf(jsonHashMap) + "\n" +
                                    "databaseError: " + databaseError);
                        }
                    });

                    //If NOT a valid email address:
                } else {
                    Log.i(TAG, "Not a valid email address -- isValidEmail(emailAddress): "
                            + isValidEmail(emailAddress));
                    Toast.makeText(PreLaunchActivity.this, "Not a valid email address\n" +
                            "Enter a valid email address", Toast.LENGTH_LONG).show();
                }
            }
        });

        //Short-circuit Move to the Main Activity:
        ImageView logoImageView = findViewById(R.id.logo);
        logoImageView.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View v) {
                logoCount++;
                Log.i(TAG, "logoCount:" + logoCount );
                // In debug builds a single tap opens the main activity. Otherwise it takes ten
                // taps, and every tap after the tenth also starts it again, because the count only
                // resets in onPause.
                if(logoCount >= 10 || Builds.isDebug()){
                    Toast.makeText(PreLaunchActivity.this, "Entering Production", Toast.LENGTH_SHORT).show();
                    startMainActivity();
                }
            }
        });

        addOrRemoveDebugButton();

    }

    private void addOrRemoveDebugButton() {
        Button debugModeButton = findViewById(R.id.debugButton);
        ViewGroup parent = (ViewGroup) debugModeButton.getParent();
        // debugButton is removed in every build. Only openDebugPanelButton can remain, and only in
        // debug builds.
        parent.removeView(debugModeButton);
        Button button = findViewById(R.id.openDebugPanelButton);
        if (!Builds.isDebug()) {
            ViewGroup parent2 = (ViewGroup) button.getParent();
            parent2.removeView(button);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), DebugActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override protected void onStop() {
        super.onStop();
        //Call-back method, triggered when the activity is stopped:
        //Saves email:
        Log.i(TAG, "onStop(): " + emailSaved);

        // Renaming the file or the key makes previously saved addresses unreachable.
        SharedPreferences emailSharedPrefs = getSharedPreferences(PRELAUNCH_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor emailPrefsEdit = emailSharedPrefs.edit();
        // Stores the last valid submission or the restored value. A null value removes the key, so
        // the next restore finds nothing. commit() writes synchronously, so the value is on disk
        // before onStop returns.
        emailPrefsEdit.putString(SAVE_EMAIL_PREF_KEY, emailSaved);
        emailPrefsEdit.commit();
    }

    @Override protected void onPause(){
        super.onPause();
        // Resetting here means the ten taps must happen while this screen stays in the foreground.
        // Leaving it, including by opening the main activity, starts the count over.
        logoCount = 0;
    }

    private void restoreUserEmail(){
        //If a user has a pre-saved email address, it will display on the EditText hint space:
        SharedPreferences emailSharedPrefs = getSharedPreferences(PRELAUNCH_PREFS_NAME, MODE_PRIVATE);
        // A null default means nothing was saved. In that case the layout's own hint is left in
        // place.
        emailSaved = emailSharedPrefs.getString(SAVE_EMAIL_PREF_KEY, null);
        Log.i(TAG, "emailSaved: " + emailSaved);
        if(emailSaved != null){
            emailAddrEditText.setHint(emailSaved);
        }
    }

    private void startMainActivity() {
        Intent intent;
        switch (Builds.getFlavor()) {
            case LIBROLIBRARYVENUS:
                intent = new Intent(getApplicationContext(), DrateBexVenusActivity.class);
                break;
            case DRATEBEX:
                intent = new Intent(getApplicationContext(), DrateBexActivity.class);
                break;
            default:
                // Any other build flavor has no main activity, so the logo shortcut throws here.
                throw new IllegalStateException("Non libro library flavor!");
        }
        startActivity(intent);
    }

    /**
     * A null input returns false instead of throwing. Empty or partial strings fail the pattern
     * match.
     */
    private static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


}
