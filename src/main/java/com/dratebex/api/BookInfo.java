/*
 * Turns one volumeInfo JSON object from the books API into title, author, ISBN and cover URL,
 * leaving a field null when its key is absent. getBookDocument then copies those values into a
 * BookDocument for storage. The instance is Serializable, so it can travel through Java
 * serialization.
 */
package com.dratebex.api;

import android.support.annotation.Nullable;

import com.google.common.base.Joiner;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratebex.data.firestore.BookDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A book as found by the Google Books volumes API.
 */
public class BookInfo implements Serializable {
    private String title;
    private String author;
    private String isbn;
    /**
     * Has a getter but no setter; only fromVolumeInfo assigns it.
     */
    private String coverImageUrl;

    public BookInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    /**
     * Authors are joined with ", ". The ISBN is the ISBN_13, else the ISBN_10.
     */
    public static BookInfo fromVolumeInfo(JsonObject volumeInfo) {
        BookInfo bookInfo = new BookInfo();
        if (volumeInfo.has("title")) {
            bookInfo.title = volumeInfo.get("title").getAsString();
        }
        if (volumeInfo.has("authors")) {
            List<String> authors = new ArrayList<>();
            for (JsonElement author : volumeInfo.getAsJsonArray("authors")) {
                authors.add(author.getAsString());
            }
            // For ["Ann", "Bo"] this gives "Ann, Bo"; an empty authors array gives the empty
            // string, not null.
            bookInfo.author = Joiner.on(", ").join(authors);
        }
        if (volumeInfo.has("industryIdentifiers")) {
            for (JsonElement element : volumeInfo.getAsJsonArray("industryIdentifiers")) {
                JsonObject identifier = element.getAsJsonObject();
                String type = identifier.get("type").getAsString();
                // The ISBN_13 check has no null guard, so it overwrites anything earlier. [ISBN_10
                // a, ISBN_13 b] ends as b. [ISBN_13 b, ISBN_10 a] also ends as b, since the
                // ISBN_10 is skipped once isbn is set. With two ISBN_13 entries the later one
                // wins, and other identifier types are ignored.
                if (type.equals("ISBN_13") || (type.equals("ISBN_10") && bookInfo.isbn == null)) {
                    bookInfo.isbn = identifier.get("identifier").getAsString();
                }
            }
        }
        if (volumeInfo.has("imageLinks") && volumeInfo.getAsJsonObject("imageLinks").has("thumbnail")) {
            String thumbnail = volumeInfo.getAsJsonObject("imageLinks").get("thumbnail").getAsString();
            // Cleartext is blocked, and Google's image host also answers over https.
            if (thumbnail.startsWith("http://books.google")) {
                // Only the scheme changes; the rest of the address is kept as is. A thumbnail on
                // any other http host is stored unchanged.
                thumbnail = "https://" + thumbnail.substring("http://".length());
            }
            bookInfo.coverImageUrl = thumbnail;
        }
        return bookInfo;
    }

    /**
     * A null BookInfo (book not found) gives an empty BookDocument, so it can still be saved.
     */
    public static BookDocument getBookDocument(@Nullable BookInfo bookInfo) {
        // Null values in bookInfo are copied through as nulls.
        BookDocument bookDocument = new BookDocument();
        if (bookInfo != null) {
            bookDocument.setIsbn(bookInfo.getIsbn());
            bookDocument.setTitle(bookInfo.getTitle());
            bookDocument.setAuthor(bookInfo.getAuthor());
            bookDocument.setCoverPhotoUrl(bookInfo.getCoverImageUrl());
        }
        return bookDocument;
    }
}
