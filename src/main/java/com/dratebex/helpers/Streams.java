/*
 * Reads a whole input stream as text with the platform default charset and parses it as a JSON
 * object. The reader, and with it the stream, is closed afterwards whether reading succeeds or
 * throws.
 */
package com.dratebex.helpers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * General stream processing helpers.
 */

public final class Streams {

    public static String getString(InputStream inStream) throws IOException {
        BufferedReader bufferedReader = null;
        try {
            StringBuffer data = new StringBuffer();
            bufferedReader = new BufferedReader(new InputStreamReader(inStream));

            String line;
            // readLine drops line terminators, so the input "a\nb" yields "ab".
            while ((line = bufferedReader.readLine()) != null) {
                data.append(line);
            }

            return data.toString();
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }

    public static JsonObject getJsonObject(InputStream inStream) throws IOException {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(getString(inStream));
        // Throws IllegalStateException when the parsed element is not a JSON object, for example
        // an array.
        return element.getAsJsonObject();
    }

    /**
     * Private constructor, since the class has only static members.
     */
    private Streams() {
    }
}
