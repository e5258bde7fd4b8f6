package com.dratebex.api.bookinfofetcher;

import android.support.annotation.Nullable;

import com.dratebex.api.BookInfo;

/**
 * Receives the result of a BookInfoFetchTask on the main thread; null when the book was not found
 * or the lookup failed.
 */
public interface BookResponseHandler {
    void handleResponse(@Nullable BookInfo bookInfo);
}
