/*
 * Shows one Library, received as a serializable intent extra under LibraryTabFragment.INTENT_KEY,
 * in a collapsing-toolbar layout with its image, name and a "city, country" line. An AppBarLayout
 * offset listener sets the toolbar title to "Library" only while the bar is fully collapsed and
 * blanks it once the bar expands again.
 */
package com.dratebex.ui.app.dratebex;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratebex.data.Library;
import com.dratebex.dratebex.R;
import com.dratebex.ui.app.LibraryTabFragment;

public class LibraryDetailedActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_detailed);

        // Callers must put a Library under this key; the views below read from it without a null
        // check.
        Library detailedLibrary = (Library) getIntent().getSerializableExtra(LibraryTabFragment.INTENT_KEY);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.library_detailed_CollapsingToolbarLayout);
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.black));

        AppBarLayout appBarLayout = findViewById(R.id.libraryDetailed_AppBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read on the first offset callback and then cached in
                // the listener.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset goes from 0 when the bar is expanded down to minus the scroll
                // range when it is collapsed. For example, with a range of 300, an offset of -300
                // sums to 0 and counts as fully collapsed.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("Library");
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        ImageView library_ImageView = findViewById(R.id.detailedLibrary_library_ImageView);
        library_ImageView.setImageResource(detailedLibrary.getImage());

        TextView library_name_TextView = findViewById(R.id.detailedLibrary_library_name_TextView);
        library_name_TextView.setText(detailedLibrary.getName());

        TextView library_city_country_TextView = findViewById(R.id.detailedLibrary_library_city_country_TextView);
        library_city_country_TextView.setText(detailedLibrary.getCity() + ", " + detailedLibrary.getCountry());
    }

    /**
     * Takes a View so it can act as a click handler, and behaves like pressing Back.
     */
    public void closeXonClick(View view) {
        onBackPressed();
    }
}
