/*
 * Hosts a toolbar, a bottom navigation bar that swaps BookListFragment and SocialTabFragment into
 * one container, and an add button that expands into search, scan and manual-add buttons. The
 * layout holding these buttons is detached during creation and attached again only when the
 * organizer tab is selected. The social tab detaches it again and resets the open flag. Each time
 * the screen resumes without a signed-in Firebase user, it opens AuthActivity.
 */
package com.dratebex.ui.app.bookorganizerlite;

import android.app.Fragment;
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
import com.dratebex.ui.app.SocialTabFragment;
import com.dratebex.ui.components.add.manual.ManualAddActivity;
import com.dratebex.ui.components.add.scan.ScanAddActivity;
import com.dratebex.ui.components.add.search.SearchAddActivity;
import com.dratebex.ui.components.auth.AuthActivity;
import com.dratebex.ui.components.organizer.BookListFragment;

/**
 * Lite organizer screen with a book list tab and a social tab
 */
public class BookOrganizerLiteActivity extends AppCompatActivity {

    private static final String TAG = "---BookOrganizerActivity";

    /**
     * Fab buttons and animations
     */
    private FloatingActionButton fabAdd, fabSearch, fabScan, fabWrite;
    /**
     * Loaded once in onCreate and reused by every animateFAB call.
     */
    private Animation fab_open, fab_close, fab_rotate_forward, fab_rotate_backwards;
    /**
     * True while the three secondary buttons are shown. animateFAB flips it, and choosing the
     * social tab forces it back to false without playing any animation.
     */
    private boolean isFabOpen = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from AuthActivity still signed out starts it again.
        maybeLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_organizer_lite);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        BottomNavigationView navigationView = findViewById(R.id.bottom_navigation);
        // Fills the container with the book list before any tab has been chosen.
        replaceFragment(new BookListFragment());

        fabAdd = findViewById(R.id.book_add_content_libro_library_FAB);
        fabSearch = findViewById(R.id.book_add_search_content_libro_library_FAB);
        fabScan = findViewById(R.id.book_add_scanner_content_libro_library_FAB);
        fabWrite = findViewById(R.id.book_add_write_content_libro_library_FAB);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "fabAdd");
                // The main button does not open a screen; it only shows or hides the other three.
                animateFAB();
            }
        });

        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "fabSearch");
                startActivity(new Intent(BookOrganizerLiteActivity.this, SearchAddActivity.class));
            }
        });

        fabScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "fabScan");
                startActivity(new Intent(BookOrganizerLiteActivity.this, ScanAddActivity.class));
            }
        });

        fabWrite.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  Log.i(TAG, "fabWrite");
                  startActivity(new Intent(BookOrganizerLiteActivity.this, ManualAddActivity.class));
              }
        });

        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        fab_rotate_backwards = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backwards);

        // The parent and the detached layout are held in final locals so the navigation listener
        // can put the same view back into the same parent later.
        final LinearLayout fabLinearLayout = findViewById(R.id.book_add_fab_LinearLayout);
        final ViewGroup layout = (ViewGroup) fabLinearLayout.getParent();
        // Removed right away, so the first book list appears without the add buttons until the
        // organizer tab is tapped.
        layout.removeView(fabLinearLayout);

        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_organizer:
                        replaceFragment(new BookListFragment());
                        Amplitude.getInstance().logEvent("MainActivity: BottomTab-organizer");
                        // Once the layout is detached, findViewById returns null, so it is added
                        // back only in that case; adding a view that already has a parent throws
                        // IllegalStateException.
                        if (findViewById(R.id.book_add_fab_LinearLayout) == null) {
                            layout.addView(fabLinearLayout);
                        }
                        break;
                    case R.id.action_social:
                        replaceFragment(new SocialTabFragment());
                        Amplitude.getInstance().logEvent("MainActivity: BottomTab-social");
                        layout.removeView(fabLinearLayout);
                        // With the flag reset, the next tap on the main button after returning to
                        // the organizer tab runs the opening branch of animateFAB.
                        isFabOpen = false;
                        break;
                    default:
                        // Any menu id other than these two crashes, so the bottom menu must hold
                        // only the organizer and social items.
                        throw new IllegalStateException("Unknown tab");
                }
                // Returning true marks the tapped item as selected.
                return true;
            }
        });
    }

    private void replaceFragment(Fragment fragment) {
        // A new fragment instance is created on each tab switch and replaces whatever is in
        // fragmentContainer, so no fragment state carries over between switches.
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    private void animateFAB(){
        // When open, it rotates the main button back, plays the close animation on the three
        // buttons and makes them unclickable, so hidden buttons do not react to taps. The else
        // branch does the reverse.
        if(isFabOpen){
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

    private void maybeLogin() {
        // A null current user means no one is signed in.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startAuthActivity();
        }
    }

    public void startAuthActivity() {
        startActivity(new Intent(getApplicationContext(), AuthActivity.class));
    }

}
