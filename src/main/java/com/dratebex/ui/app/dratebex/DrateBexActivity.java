/*
 * Hosts the main screen: a toolbar, a bottom navigation bar that swaps Library, Social and
 * Organizer fragments into one container, and a floating add button that expands into search, scan
 * and manual-entry buttons. onCreate wires all of this and starts on the library tab with the
 * add-button row detached from its parent. Only the organizer tab reattaches the row; the other
 * two tabs detach it again and reset isFabOpen. Each time the activity resumes, maybeLogin sends a
 * signed-out user to AuthActivity.
 */
package com.dratebex.ui.app.dratebex;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.amplitude.api.Amplitude;
import com.google.firebase.auth.FirebaseAuth;
import com.dratebex.dratebex.R;
import com.dratebex.ui.app.LibraryTabFragment;
import com.dratebex.ui.app.OrganizerTabFragment;
import com.dratebex.ui.app.SocialTabFragment;
import com.dratebex.ui.components.add.manual.ManualAddActivity;
import com.dratebex.ui.components.add.scan.ScanAddActivity;
import com.dratebex.ui.components.add.search.SearchAddActivity;
import com.dratebex.ui.components.auth.AuthActivity;

public class DrateBexActivity extends AppCompatActivity {
    private final static String TAG = "---DrateBexActivity";

    private FloatingActionButton fabAdd;
    private FloatingActionButton fabSearch;
    private FloatingActionButton fabScan;
    private FloatingActionButton fabWrite;
    private Animation fab_open;
    private Animation fab_close;
    private Animation fab_rotate_forward;
    private Animation fab_rotate_backwards;
    /**
     * animateFAB flips this flag, and switching to the library or social tab resets it to false,
     * so the next tap on fabAdd plays the opening animation.
     */
    private boolean isFabOpen = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from AuthActivity, so a user who is still
        // signed out is sent to sign in again.
        maybeLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_libro_library);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        // The library tab is shown unconditionally, so a recreated activity also starts on it,
        // whatever savedInstanceState holds.
        replaceFragment(new LibraryTabFragment());

        //FABS
        fabAdd = findViewById(R.id.book_add_content_libro_library_FAB);
        fabSearch = findViewById(R.id.book_add_search_content_libro_library_FAB);
        fabScan = findViewById(R.id.book_add_scanner_content_libro_library_FAB);
        fabWrite = findViewById(R.id.book_add_write_content_libro_library_FAB);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "fabAdd");
                animateFAB();
            }
        });
        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "fabSearch");
                startActivity(new Intent(DrateBexActivity.this, SearchAddActivity.class));
            }
        });
        fabScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "fabScan");
                startActivity(new Intent(DrateBexActivity.this, ScanAddActivity.class));
            }
        });
        fabWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "fabWrite");
                startActivity(new Intent(DrateBexActivity.this, ManualAddActivity.class));
            }
        });

        //FAB Animations
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        fab_rotate_backwards = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backwards);


        // The row and its parent are both captured here so the navigation listener below can
        // reattach the row to the same parent later; it starts detached because the library tab
        // shows first.
        final LinearLayout fabLinearLayout = findViewById(R.id.book_add_fab_LinearLayout);
        final ViewGroup layout = (ViewGroup)fabLinearLayout.getParent();
        layout.removeView(fabLinearLayout);

        //BottomNavigationView
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_libraries:
                        replaceFragment(new LibraryTabFragment());
                        Amplitude.getInstance().logEvent("MainActivity: BottomTab-libraries");
                        // Detaching the row and clearing isFabOpen means the mini FABs start
                        // closed the next time the organizer tab brings the row back.
                        layout.removeView(fabLinearLayout);
                        isFabOpen = false;
                        break;
                    case R.id.action_social:
                        replaceFragment(new SocialTabFragment());
                        Amplitude.getInstance().logEvent("MainActivity: BottomTab-social");
                        layout.removeView(fabLinearLayout);
                        isFabOpen = false;
                        break;
                    case R.id.action_organizer:
                        replaceFragment(new OrganizerTabFragment());
                        Amplitude.getInstance().logEvent("MainActivity: BottomTab-organizer");
                        // The row is added only when it is not already in the layout. Reselecting
                        // the organizer tab therefore does not add the same view twice, which
                        // ViewGroup rejects for a view that already has a parent.
                        if (findViewById(R.id.book_add_fab_LinearLayout) == null){
                            layout.addView(fabLinearLayout);
                        }
                        break;
                }

                // Returning true tells BottomNavigationView to show the tapped item as selected.
                return true;
            }
        });

    }

    private void replaceFragment(Fragment fragment){
        // Show the given fragment in the container
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in fragmentContainer, so at most one tab fragment
        // is shown. The transaction is not added to the back stack, so Back does not return to the
        // previous tab.
        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Toggles the three mini FABs open or closed and rotates fabAdd to match. Opening makes the
     * mini FABs clickable and closing unclickable; isFabOpen records which animation plays next.
     */
    private void animateFAB(){
        if (isFabOpen){
            fabAdd.startAnimation(fab_rotate_backwards);
            fabScan.startAnimation(fab_close);
            fabWrite.startAnimation(fab_close);
            fabSearch.startAnimation(fab_close);
            fabScan.setClickable(false);
            fabWrite.setClickable(false);
            fabSearch.setClickable(false);
            isFabOpen = false;
            Log.i(TAG, "animateFAB(): isFabOpen: " + isFabOpen);
        } else {
            fabAdd.startAnimation(fab_rotate_forward);
            fabScan.startAnimation(fab_open);
            fabWrite.startAnimation(fab_open);
            fabSearch.startAnimation(fab_open);
            fabScan.setClickable(true);
            fabWrite.setClickable(true);
            fabSearch.setClickable(true);
            isFabOpen = true;
            Log.i(TAG, "animateFAB(): isFabOpen: " + isFabOpen);
        }
    }

    /**
     * Login or coming back from login
     */
    private void maybeLogin() {
        // Firebase Auth reports no current user when nobody is signed in.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startAuthActivity();
        }
    }

    public void startAuthActivity(){
        // This activity is not finished here, so it stays beneath AuthActivity, and its onResume
        // checks the sign-in state again on return.
        startActivity(new Intent(getApplicationContext(), AuthActivity.class));
    }
}
