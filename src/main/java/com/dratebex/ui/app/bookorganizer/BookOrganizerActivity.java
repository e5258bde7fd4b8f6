/*
 * Runs the main screen: a fragment area that a bottom bar switches between an organizer view and a
 * social view, a floating add button that expands into search, scan and manual-add shortcuts, and
 * a side drawer listing the signed-in user's collections. On each resume it checks sign-in,
 * sending signed-out users to the auth screen and creating a profile document for users who have
 * none yet. While the drawer is open, a live collections query rebuilds its menu on every update
 * and stores the list, so that a tapped menu item id can be used as an index into it. The
 * isFabOpen flag is shared by the add-button handlers, the bottom bar and the paywall check, and
 * collectionDocuments is shared by the query callback and the drawer item handler.
 */
package com.dratebex.ui.app.bookorganizer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.amplitude.api.Amplitude;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.dratebex.data.firestore.BookDocument;
import com.dratebex.data.firestore.CollectionDocument;
import com.dratebex.data.firestore.ProfileDocument;
import com.dratebex.data.firestore.SynchronizedBookDocuments;
import com.dratebex.helpers.CollectionDocuments;
import com.dratebex.helpers.Quotas;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.Builds;
import com.dratebex.infrastructure.LibroConfig;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.infrastructure.Users;
import com.dratebex.dratebex.R;
import com.dratebex.ui.app.OrganizerTabFragment;
import com.dratebex.ui.app.SocialTabFragment;
import com.dratebex.ui.components.add.manual.ManualAddActivity;
import com.dratebex.ui.components.add.scan.ScanAddActivity;
import com.dratebex.ui.components.add.search.SearchAddActivity;
import com.dratebex.ui.components.auth.AuthActivity;
import com.dratebex.ui.components.collection.CollectionAnalytics;
import com.dratebex.ui.components.collection.CollectionSettingsActivity;
import com.dratebex.ui.components.organizer.BookListFragment;
import com.dratebex.ui.components.purchase.PayWallActivity;

import java.util.List;

import javax.annotation.Nullable;

public class BookOrganizerActivity extends AppCompatActivity {

    private static final String TAG = "---OrganizerTab";

    /**
     * True while the three add shortcuts are shown. Only animateFAB flips it, and the social tab
     * resets it to false when it removes the button row.
     */
    private boolean isFabOpen = false;
    private FloatingActionButton fabAdd, fabScan, fabWrite, fabSearch;
    private Animation fab_open, fab_close, fab_rotate_forward, fab_rotate_backwards;

    /**
     * Handle for the drawer's live collections query. It stays null until the drawer first opens,
     * is replaced on each open, and is removed on close and in onDestroy.
     */
    private ListenerRegistration mCollectionsListenerRegistration;
    private DrawerLayout mDrawerLayout;
    /**
     * Latest collections list from the drawer query. Drawer submenu item ids are indices into this
     * list. It stays null until the first successful update.
     */
    private List<CollectionDocument> collectionDocuments;

    // Activity lifecycle
    // ////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so coming back from the auth screen or the paywall
        // repeats the sign-in and profile check.
        maybeLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A drawer left open keeps its collections listener, which would outlive this activity.
        if (mCollectionsListenerRegistration != null) {
            mCollectionsListenerRegistration.remove();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_book_organizer);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Shows the organizer content at startup, before any bottom bar tap.
        replaceWithOrganizerFragment();

        fabAdd = findViewById(R.id.book_add_content_libro_library_FAB);

        fabSearch = findViewById(R.id.book_add_search_content_libro_library_FAB);
        fabScan = findViewById(R.id.book_add_scanner_content_libro_library_FAB);
        fabWrite = findViewById(R.id.book_add_write_content_libro_library_FAB);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "fabAdd");
                // Three outcomes, checked in order. A closed menu with no current collection only
                // shows a toast. A closed menu in the BOOKORGANIZER flavor with too many books
                // opens the paywall. Anything else toggles the menu. Both guards test !isFabOpen,
                // so an open menu can always be closed.
                if (!isFabOpen && CollectionDocuments.getCurrentCollectionId() == null) {
                    Toasts.show(BookOrganizerActivity.this, "No collection selected!");
                } else if (Builds.getFlavor() == Builds.Flavor.BOOKORGANIZER
                        && shouldShowPayWall()) {
                    // Only a book count strictly greater than Quotas.MAX_BOOK_COUNT reaches this
                    // line. A collection holding exactly that many books still opens the menu.
                    Intent upgradeIntent = new Intent(getApplicationContext(), PayWallActivity.class);
                    startActivity(upgradeIntent);
                } else {
                    animateFAB();
                }
            }
        });

        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "fabSearch");
                // These shortcuts are reached while the menu is open, so the animateFAB call after
                // startActivity closes the menu behind the new screen.
                Intent intent = new Intent(BookOrganizerActivity.this, SearchAddActivity.class);
                startActivity(intent);
                animateFAB();
            }
        });

        fabScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "fabScan");
                Intent intent = new Intent(BookOrganizerActivity.this, ScanAddActivity.class);
                startActivity(intent);
                animateFAB();
            }
        });

        fabWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "fabWrite");
                Intent intent = new Intent(BookOrganizerActivity.this, ManualAddActivity.class);
                startActivity(intent);
                animateFAB();
            }
        });


        // FAB animations
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        // The animations are loaded after the click listeners are attached, but no tap can arrive
        // before onCreate finishes, so the handlers never see them null.
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate_forward);
        fab_rotate_backwards = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate_backwards);

        // BOTTOM NAVIGATION
        final LinearLayout fabLinearLayout = findViewById(R.id.book_add_fab_LinearLayout);
        // The parent is captured once, while the row is still attached, so the row can be added
        // back after the social tab removes it.
        final ViewGroup layout = (ViewGroup) fabLinearLayout.getParent();

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_organizer:
                                replaceWithOrganizerFragment();
                                Amplitude.getInstance().logEvent("MainActivity: BottomTab-organizer");
                                // A removed row is no longer found by findViewById. This check
                                // stops the row being added twice when organizer is tapped again,
                                // and adding a view that already has a parent throws.
                                if (findViewById(R.id.book_add_fab_LinearLayout) == null) {
                                    layout.addView(fabLinearLayout);
                                }
                                break;
                            case R.id.action_social:
                                SocialTabFragment socialTabFragment = new SocialTabFragment();
                                // A new SocialTabFragment is built on every tap, so the social
                                // view starts fresh each time.
                                replaceFragment(socialTabFragment);
                                Amplitude.getInstance().logEvent("MainActivity: BottomTab-social");
                                layout.removeView(fabLinearLayout);
                                // The menu is treated as closed once its row is removed, so the
                                // next organizer visit starts from the closed branch of
                                // animateFAB.
                                isFabOpen = false;
                                break;
                        }
                        // Returning true means the bottom bar shows the tapped item as selected.
                        return true;
                    }
                });

        // SIDE NAVIGATION
        Toolbar toolbar = findViewById(R.id.toolbar);
        // After setSupportActionBar, getSupportActionBar returns this toolbar's bar, which is why
        // actionbar is used without a null check.
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // Shows a menu icon in the home slot. Its taps reach onOptionsItemSelected as
        // android.R.id.home.
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.collections_list_menu_current_collection) {
                            // The id may be null when no collection is selected. It is passed to
                            // the settings screen as is.
                            String currentCollectionId = CollectionDocuments.getCurrentCollectionId();
                            Intent intent = new Intent(BookOrganizerActivity.this,
                                    CollectionSettingsActivity.class);
                            intent.putExtra(CollectionSettingsActivity.INTENT_KEY_COLLECTION_ID,
                                    currentCollectionId);
                            startActivity(intent);
                            mDrawerLayout.closeDrawers();
                            // Returning false keeps this entry from being shown as the selected
                            // drawer item.
                            return false;
                        } else if (
                                menuItem.getItemId()
                                        == R.id.collections_list_menu_add_new_collection) {

                            // setup the alert builder
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    BookOrganizerActivity.this);
                            // The name field is a plain single-line text input, and its text is
                            // used as typed, including an empty string.
                            builder.setTitle("Title");

                            // set up the input
                            final EditText input = new EditText(BookOrganizerActivity.this);

                            // plain text input
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            builder.setView(input);

                            // set up the buttons
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String collectionName = input.getText().toString();
                                    // The new collection's member map holds one entry: the current
                                    // user id mapped to "owner".
                                    CollectionDocument collectionDocument =
                                            new CollectionDocument(
                                                    collectionName,
                                                    ImmutableMap.of(
                                                            Users.getCurrentUserId(), "owner"));

                                    // document() with no path makes a reference with a new
                                    // generated id, so every OK press creates a separate
                                    // collection rather than overwriting one.
                                    CollectionDocument.getCollectionReference().document()
                                        .set(collectionDocument.getDictionary())
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                LibroErrors.logAndShow(
                                                        BookOrganizerActivity.this,
                                                        e,
                                                        "Error creating collection!");
                                            }})
                                        .addOnSuccessListener(
                                            new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                            // The creation is traced only after the write
                                            // succeeds. Failures are logged and shown instead.
                                            CollectionAnalytics.trace(
                                                CollectionAnalytics.Action.CREATED);
                                                }
                                            });
                                }
                            });
                            builder.setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel only closes the dialog, and nothing is
                                            // written.
                                            dialog.cancel();
                                        }
                                    });

                            builder.show();
                        } else {
                            // Any other item comes from the collections submenu. Its item id is
                            // that collection's index in collectionDocuments, so get(id) picks the
                            // same document the menu entry was built from, as long as the list has
                            // not been replaced since the menu was built.
                            menuItem.setChecked(true);
                            CollectionDocuments.setCurrentCollectionDocument(
                                    collectionDocuments.get(menuItem.getItemId()));
                            mDrawerLayout.closeDrawers();
                        }
                        return true;
                    }
                });

        final Menu menu = navigationView.getMenu();
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Each open starts a new query for the current user's collections. The first
                // callback fills the menu, and later callbacks rebuild it while the drawer stays
                // open.
                mCollectionsListenerRegistration = CollectionDocument
                    .listen(
                        Users.getCurrentUserId(),
                        new EventListener<List<CollectionDocument>>() {
                            @Override
                            public void onEvent(
                                    @Nullable List<CollectionDocument> value,
                                    @Nullable FirebaseFirestoreException e) {
                                // On error the list is null; the drawer keeps what it shows.
                                if (e != null) {
                                    LibroErrors.logAndShow(BookOrganizerActivity.this, e, "Error loading collections!");
                                    return;
                                }

                                // The list is stored before the menu is rebuilt, so the item ids
                                // added below always index into this same list.
                                collectionDocuments = value;

                                // Set current collection name
                                String currentCollectionName =
                                    CollectionDocuments.getCurrentCollectionDocument() == null
                                        ? null : CollectionDocuments.getCurrentCollectionDocument().getName();
                                // The header entry shows the current collection's name, or an
                                // empty title when no collection is selected.
                                MenuItem currentCollectionMenuItem =
                                        menu.findItem(R.id.collections_list_menu_current_collection);
                                currentCollectionMenuItem.setTitle(
                                        currentCollectionName != null ? currentCollectionName : "");

                                // Display collection list
                                MenuItem menuItem =
                                        menu.findItem(R.id.collections_list_menu_item);
                                SubMenu subMenu = menuItem.getSubMenu();
                                // Clearing first keeps repeated updates from piling up duplicate
                                // entries.
                                subMenu.clear();
                                String currentCollectionId = CollectionDocuments.getCurrentCollectionId();
                                for (CollectionDocument doc : value) {
                                    // indexOf gives the item id. For a list [A, B, C] the ids are
                                    // 0, 1 and 2, and tapping id 1 later selects B through
                                    // collectionDocuments.get(1).
                                    MenuItem item = subMenu.add(Menu.NONE, value.indexOf(doc),
                                            Menu.NONE, doc.getName());
                                    // Only the entry whose id matches the current collection id
                                    // gets a check mark. A null current id leaves all entries
                                    // unchecked.
                                    if (currentCollectionId != null
                                            && currentCollectionId.equals(doc.getId())) {
                                        item.setChecked(true);
                                    }
                                }
                            }
                      });
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Removing the query on close stops updates while the drawer is hidden. The next
                // open registers a new query and gets a fresh snapshot.
                if (mCollectionsListenerRegistration != null) {
                    mCollectionsListenerRegistration.remove();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the drawer
        switch (item.getItemId()) {
            case android.R.id.home:
                // Opens the drawer from the start edge, which is the left in left-to-right
                // layouts.
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                // Other items go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    // Activity helpers

    private void replaceWithOrganizerFragment() {
        // A remote or app config switch picks the organizer view. When it is on, the stacks-based
        // tab is used, and otherwise the plain book list.
        if (LibroConfig.getInstance().enableStacks()) {
            OrganizerTabFragment organizerTabFragment = new OrganizerTabFragment();
            replaceFragment(organizerTabFragment);
        } else {
            BookListFragment bookListFragment = new BookListFragment();
            replaceFragment(bookListFragment);
        }
    }

    private void replaceFragment(Fragment fragment) {
        // The replace is committed without adding to the back stack, so pressing back does not
        // return to the previous tab's fragment.
        getFragmentManager().beginTransaction().replace(
                R.id.fragmentContainer,
                fragment).commit();
    }

    private boolean shouldShowPayWall() {
        // This is false while the menu is open, so a tap that closes the menu is never redirected
        // to the paywall.
        return !isFabOpen && isOverQuota();
    }

    private boolean isOverQuota() {
        List<BookDocument> bookDocuments =
                SynchronizedBookDocuments.getInstance().getCurrentBookDocuments();
        // A null list means the books are not loaded yet. That case counts as under quota, so the
        // paywall is not shown before the count is known.
        if (bookDocuments == null) {
            return false;
        }

        return bookDocuments.size() > Quotas.MAX_BOOK_COUNT;
    }

    // FAB
    private void animateFAB() {
        // Closing rotates the main button back and plays the close animation on all three
        // shortcuts.
        if (isFabOpen) {
            fabAdd.startAnimation(fab_rotate_backwards);
            fabScan.startAnimation(fab_close);
            fabWrite.startAnimation(fab_close);
            fabSearch.startAnimation(fab_close);
            // The hidden sub-buttons still take taps where they sit unless made unclickable.
            fabScan.setClickable(false);
            fabWrite.setClickable(false);
            fabSearch.setClickable(false);
            // The flag is updated last, after the animations and clickability are set. The log
            // line below reports the new state.
            isFabOpen = false;
            Log.i(TAG, "animateFAB(): isFabOpen: " + isFabOpen);
        } else {
            // Opening mirrors the closing branch: a forward rotation, open animations, and the
            // shortcuts made clickable so they can start their add screens.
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

    // Login and profile

    private void maybeLogin() {
        // With no Firebase user, the auth screen is started on top of this one, and this screen
        // stays beneath it.
        FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentFirebaseUser == null  /* not logged in */) {
            startAuthActivity();
        } else {
            // Loads the signed-in user's profile asynchronously. A load error only logs and shows
            // a message, and the user stays on this screen.
            ProfileDocument.load(
                    Users.getCurrentUserId(),
                    new OnSuccessListener<ProfileDocument>() {
                        @Override
                        public void onSuccess(ProfileDocument profile) {
                            //  NOTE: profile == null if not saved yet!
                            if (profile == null) {
                                // A missing profile is created from the current user's display
                                // name and Facebook id, then saved under the user's id. Only a
                                // failed save is reported to the user.
                                ProfileDocument newProfile = new ProfileDocument();
                                newProfile.setDisplayName(Users.getCurrentUserDisplayName());
                                newProfile.setFacebookId(Users.getCurrentUserFacebookId());
                                newProfile.save(
                                        Users.getCurrentUserId(),
                                        new OnSuccessListener() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                // NOTE: No-op in success case for now
                                            }
                                        },
                                        new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                LibroErrors.logAndShow(
                                                        BookOrganizerActivity.this,
                                                        e,
                                                        "Error updating user profile");
                                            }
                                        });
                            }
                        }
                    },
                    new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            LibroErrors.logAndShow(
                                    BookOrganizerActivity.this,
                                    e,
                                    "Error while fetching profile");
                        }
                    });
        }
    }

    public void startAuthActivity() {
        // Uses the application context as the launch context, and adds no extras or flags.
        Intent authIntent = new Intent(getApplicationContext(), AuthActivity.class);
        startActivity(authIntent);
    }
}
