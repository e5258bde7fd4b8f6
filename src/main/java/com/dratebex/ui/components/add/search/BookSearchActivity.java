/*
 * Runs a book search for the query delivered in an ACTION_SEARCH intent and shows the results in a
 * SearchBookListFragment. onCreate takes the query from the intent, and performSearch starts a
 * GoogleBooksSearchTask. responseHandler receives the result list, packs it into the fragment's
 * arguments and swaps the fragment into the container.
 */
package com.dratebex.ui.components.add.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.google.common.collect.ImmutableList;
import com.dratebex.api.BookInfo;
import com.dratebex.api.booksearch.GoogleBooksSearchResponseHandler;
import com.dratebex.api.booksearch.GoogleBooksSearchTask;
import com.dratebex.dratebex.R;

import java.util.List;

public class BookSearchActivity extends AppCompatActivity {

    private GoogleBooksSearchResponseHandler responseHandler = new GoogleBooksSearchResponseHandler() {
        @Override
        public void handleResponse(@NonNull List<BookInfo> responses) {
            SearchBookListFragment fragment = new SearchBookListFragment();
            Bundle arguments = new Bundle();
            // The list is copied into an ImmutableList so it can go into the Bundle as a
            // Serializable; a null element would make the copy throw.
            arguments.putSerializable(SearchBookListFragment.ARG_BOOK_INFO_LIST, ImmutableList.copyOf(responses));
            fragment.setArguments(arguments);

            // replace rather than add, so a new result list swaps out any previous one. Results
            // may arrive after the state is saved, when the screen is stopped or rotated.
            getFragmentManager().beginTransaction()
                    .replace(R.id.searchBookFragmentContainer, fragment).commitAllowingStateLoss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search);

        Intent intent = getIntent();
        // Any other intent action leaves the container empty, and no search is run.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            performSearch(query);
        }
    }

    private void performSearch(String query) {
        GoogleBooksSearchTask searchTask = new GoogleBooksSearchTask(responseHandler);
        searchTask.execute(query);
    }
}
