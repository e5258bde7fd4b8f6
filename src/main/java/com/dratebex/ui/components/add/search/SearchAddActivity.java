/*
 * Hosts the search field for adding a book. It sets up the toolbar as the action bar and places a
 * SearchView in its menu; submitted queries are sent to BookSearchActivity.
 */
package com.dratebex.ui.components.add.search;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.dratebex.dratebex.R;

public class SearchAddActivity extends AppCompatActivity {
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_add);
        mToolbar = findViewById(R.id.search_add_activity_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem =  menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Linking the searchable info to BookSearchActivity is what makes a submitted query start
        // that activity with an ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, BookSearchActivity.class)));
        // The field is shown expanded and focused, so the user can type at once without tapping
        // the search icon first.
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();
        return true;
    }
}
