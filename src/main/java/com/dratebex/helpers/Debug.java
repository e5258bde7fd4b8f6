/*
 * Debug helpers: nookIdDunwellDoughnuts returns one of two fixed ids chosen by Builds.isDebug(),
 * and getSampleBookInfo builds a BookInfo with a placeholder title and author.
 */
package com.dratebex.helpers;

import com.dratebex.api.BookInfo;
import com.dratebex.infrastructure.Builds;

/**
 * Helpers for debug mode.
 */
public class Debug {

    public static String nookIdDunwellDoughnuts() {
        if (Builds.isDebug()) {
            return "4pPcB0fyY93Ztg56NJfu"; // Debug
        } else {
            return "jDFPxlMZ7k3o3kX7qJDV"; // Production
        }
    }

    public static BookInfo getSampleBookInfo() {
        BookInfo bookInfo = new BookInfo();
        bookInfo.setTitle("Sample Title");
        bookInfo.setAuthor("Sample author");

        return bookInfo;
    }
}
