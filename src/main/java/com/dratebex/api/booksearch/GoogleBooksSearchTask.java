/*
 * Runs a blocking HTTP GET on the volumes endpoint and turns each returned item's volumeInfo into
 * a BookInfo. As an AsyncTask it searches in the background and hands the list to the handler in
 * onPostExecute. The static search method is also called directly by BookInfoFetchTask.
 */
package com.dratebex.api.booksearch;

import android.os.AsyncTask;
import android.util.Log;

import com.dratebex.api.BookInfo;
import com.dratebex.helpers.Streams;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Free-text search on the Google Books volumes API, whose address is the system property
 * "dratebex.books.api".
 */
public class GoogleBooksSearchTask extends AsyncTask<String, Void, List<BookInfo>> {
    private static final String TAG = "GoogleBooksSearchTask";

    private final GoogleBooksSearchResponseHandler responseHandler;

    public GoogleBooksSearchTask(GoogleBooksSearchResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    protected List<BookInfo> doInBackground(String... queries) {
        // Only the first query string is searched.
        return search(queries[0]);
    }

    @Override
    protected void onPostExecute(List<BookInfo> bookInfos) {
        responseHandler.handleResponse(bookInfos);
    }

    /**
     * Blocking; returns an empty list when nothing is found or the request fails (an empty query
     * is answered with HTTP 400).
     */
    public static List<BookInfo> search(String query) {
        HttpURLConnection connection = null;
        try {
            String address = System.getProperty("dratebex.books.api", "https://www.googleapis.com/books/v1/volumes");
            // The query is URL-encoded as UTF-8, so "isbn:123" is sent as "isbn%3A123".
            connection = (HttpURLConnection) new URL(address + "?q=" + URLEncoder.encode(query, "UTF-8")).openConnection();
            // For an HTTP error status, getInputStream throws, so the catch below turns it into an
            // empty list.
            JsonObject response = Streams.getJsonObject(connection.getInputStream());

            List<BookInfo> bookInfos = new ArrayList<>();
            // A response with no "items" key gives an empty list.
            if (response.has("items")) {
                for (JsonElement item : response.getAsJsonArray("items")) {
                    bookInfos.add(BookInfo.fromVolumeInfo(item.getAsJsonObject().getAsJsonObject("volumeInfo")));
                }
            }
            return bookInfos;
        } catch (Exception e) {
            Log.w(TAG, "Book search failed for " + query, e);
            // Returns a fresh empty list rather than null, which keeps the handler's @NonNull
            // contract.
            return new ArrayList<>();
        } finally {
            if (connection != null) {
                // Runs on both the success and the failure path, so the connection is released
                // either way.
                connection.disconnect();
            }
        }
    }
}
