/*
 * Admin screen that shows the current user's id in an editable field and opens DebugActivity when
 * its debug button is tapped; nothing here reads the field back.
 */
package com.dratebex.ui.components.adminconsole;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dratebex.infrastructure.Users;
import com.dratebex.dratebex.R;

public class AdminConsoleActivity extends AppCompatActivity {

    private EditText mUserIdEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_conole);

        mUserIdEditText = findViewById(R.id.adminConsoleUserIdEditText);
        // The field is filled only once, in onCreate, so it keeps showing this id even if the
        // signed-in user changes while the screen stays open.
        mUserIdEditText.setText(Users.getCurrentUserId());

        Button debugActivityButton = findViewById(R.id.adminConsoleDebugActivityButton);
        debugActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), DebugActivity.class);
                AdminConsoleActivity.this.startActivity(intent);

            }
        });
    }
}
