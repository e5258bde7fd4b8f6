/*
 * Serves as the admin menu screen: it inflates its layout and wires two buttons, each starting
 * another admin screen with an explicit Intent and no extras, one to add an asset by scanning and
 * one to show the inventory.
 */
package com.dratebex.ui.app.librolibraryvenus.admin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dratebex.dratebex.R;

public class NookAdminActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nook_admin);

        {
            // Each block keeps its button local, so the two listeners share no state; a press
            // opens the new screen on top of this one.
            Button nookAdminAddAssetButton = findViewById(R.id.nookAdminAddAssetButton);
            nookAdminAddAssetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), NookAdminAddAssetActivity.class);
                    startActivity(intent);
                }
            });
        }

        {
            Button nookAdminInventoryButton = findViewById(R.id.nookAdminShowInventory);
            nookAdminInventoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), NookAdminInventoryActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

}
