/*
 * Test screen for the Google Books search: onSearch takes the text typed in the search field and
 * runs a new GoogleBooksSearchTask with it. The one handler this activity owns gets the results
 * and shows their count in a toast. onSearch has the public void method(View) shape that a layout
 * onClick attribute needs.
 */
package com.dratebex.ui.components.adminconsole.booksearch;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.dratebex.api.BookInfo;
import com.dratebex.api.booksearch.GoogleBooksSearchResponseHandler;
import com.dratebex.api.booksearch.GoogleBooksSearchTask;
import com.dratebex.helpers.Toasts;
import com.dratebex.dratebex.R;

import java.util.List;

public class TestGoogleBooksApiActivity extends AppCompatActivity {

    private EditText searchEditText;

    /**
     * One handler instance is shared by every search this screen starts; it only reports the
     * count, so an empty result list shows "0 book infos fetched!".
     */
    private GoogleBooksSearchResponseHandler responseHandler = new GoogleBooksSearchResponseHandler() {

        @Override
        public void handleResponse(@NonNull List<BookInfo> bookInfos) {
            Toasts.show(TestGoogleBooksApiActivity.this, bookInfos.size() + " book infos fetched!");
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_google_books_api);

        searchEditText = findViewById(R.id.testGoogleBooksApiSearchText);
    }

    public void onSearch(View view) {

        String searchString = searchEditText.getText().toString();

        // A new task is built on each tap, and the field text is passed exactly as typed, empty
        // input included.
        GoogleBooksSearchTask searchTask = new GoogleBooksSearchTask(responseHandler);
        searchTask.execute(searchString);

    }
}
