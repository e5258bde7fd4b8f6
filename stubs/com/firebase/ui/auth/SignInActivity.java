// Stand-in for FirebaseUI's sign-in screens: an e-mail address (and a name) signs the user in.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * Views are found by tag: "email", "name" and "signIn". Back returns no result.
 */
public class SignInActivity extends Activity {

    static final String EXTRA_THEME = "com.firebase.ui.auth.THEME";

    private EditText mEmailEditText;
    private EditText mNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        mEmailEditText = new EditText(this);
        mEmailEditText.setTag("email");
        mEmailEditText.setHint("E-mail");
        mEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        mNameEditText = new EditText(this);
        mNameEditText.setTag("name");
        mNameEditText.setHint("Name");

        Button signInButton = new Button(this);
        signInButton.setTag("signIn");
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mEmailEditText);
        layout.addView(mNameEditText);
        layout.addView(signInButton);
        setContentView(layout);
    }

    private void signIn() {
        // FirebaseUI's e-mail flow asks for a password and checks the account; here any non-blank
        // text is taken as the address, with no format check.
        String email = mEmailEditText.getText().toString().trim();
        if (email.isEmpty()) {
            mEmailEditText.setError("Enter your e-mail address");
            return;
        }
        String name = mNameEditText.getText().toString().trim();

        // The same address, whatever its case, always gives the same user id.
        String uid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(uid, email, name.isEmpty() ? null : name));

        setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_EMAIL, email));
        finish();
    }
}
