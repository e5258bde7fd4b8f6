/*
 * Hosts the inventory list screen: it only inflates its layout, and implementing the fragment's
 * listener interface lets NookInventoryFragment pass its onAttach check; the callback itself does
 * nothing.
 */
package com.dratebex.ui.app.librolibraryvenus.admin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dratebex.data.firestore.AssetDocument;
import com.dratebex.dratebex.R;

/**
 * Shows the nook's inventory through a {@link NookInventoryFragment}.
 */
public class NookAdminInventoryActivity extends AppCompatActivity
        implements NookInventoryFragment.OnListFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nook_admin_inventory);
    }

    @Override
    public void onListFragmentInteraction(AssetDocument item) {
    }
}
