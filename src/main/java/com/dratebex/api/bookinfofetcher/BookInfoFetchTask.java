/*
 * Runs a Google Books search for "isbn:" plus the given ISBN off the main thread. The first hit,
 * or null, goes to the handler on the main thread.
 */
package com.dratebex.api.bookinfofetcher;

import android.os.AsyncTask;

import com.dratebex.api.BookInfo;
import com.dratebex.api.booksearch.GoogleBooksSearchTask;
import com.google.common.collect.Iterables;

/**
 * Looks up one book by ISBN on the Google Books volumes API.
 */
public class BookInfoFetchTask extends AsyncTask<String, Void, BookInfo> {
    private final BookResponseHandler responseHandler;

    public BookInfoFetchTask(BookResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    protected BookInfo doInBackground(String... isbns) {
        // Only the first argument is used. A search with no hits, or a failed one, returns an
        // empty list, and getFirst turns it into null.
        return Iterables.getFirst(GoogleBooksSearchTask.search("isbn:" + isbns[0]), null);
    }

    @Override
    protected void onPostExecute(BookInfo bookInfo) {
        responseHandler.handleResponse(bookInfo);
    }
}
