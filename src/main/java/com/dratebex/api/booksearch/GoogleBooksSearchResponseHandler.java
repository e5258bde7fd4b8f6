package com.dratebex.api.booksearch;

import android.support.annotation.NonNull;

import com.dratebex.api.BookInfo;

import java.util.List;

/**
 * Receives the result of a GoogleBooksSearchTask on the main thread; empty on no hits or on error.
 */
public interface GoogleBooksSearchResponseHandler {
    void handleResponse(@NonNull List<BookInfo> bookInfos);
}
