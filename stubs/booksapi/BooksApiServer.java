// Stands in for the Google Books volumes API: searches the catalog in stubs/booksapi/catalog.json.
package booksapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Answers GET /books/v1/volumes?q=... on 127.0.0.1: q=isbn:<isbn> finds the book with that ISBN-13
 * or ISBN-10, any other q finds the books whose title and authors contain every word of it.
 */
public final class BooksApiServer {
    private static String address;

    /**
     * Starts the server once and points the system property "dratebex.books.api" at it.
     */
    public static synchronized String start() {
        if (address == null) {
            try {
                String json = new String(Files.readAllBytes(Paths.get("stubs/booksapi/catalog.json")), StandardCharsets.UTF_8);
                final JsonArray catalog = JsonParser.parseString(json).getAsJsonArray();
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/books/v1/volumes", exchange -> answer(exchange, catalog));
                server.start();
                address = "http://127.0.0.1:" + server.getAddress().getPort() + "/books/v1/volumes";
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("dratebex.books.api", address);
        return address;
    }

    private static void answer(HttpExchange exchange, JsonArray catalog) throws IOException {
        String query = null;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String parameter : rawQuery.split("&")) {
                if (parameter.startsWith("q=")) {
                    query = URLDecoder.decode(parameter.substring(2), "UTF-8").trim();
                }
            }
        }

        JsonObject response = new JsonObject();
        if (query == null || query.isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("message", "Missing query.");
            response.add("error", error);
            send(exchange, 400, response);
            return;
        }

        JsonArray items = new JsonArray();
        for (JsonElement item : catalog) {
            // Every match is returned in one response with no startIndex or maxResults paging,
            // unlike the Google Books API, which pages results, 10 per page by default.
            if (matches(item.getAsJsonObject().getAsJsonObject("volumeInfo"), query)) {
                items.add(item);
            }
        }
        response.addProperty("kind", "books#volumes");
        response.addProperty("totalItems", items.size());
        if (items.size() > 0) {
            response.add("items", items);
        }
        send(exchange, 200, response);
    }

    private static boolean matches(JsonObject volumeInfo, String query) {
        if (query.startsWith("isbn:")) {
            String isbn = query.substring("isbn:".length()).trim();
            if (volumeInfo.has("industryIdentifiers")) {
                for (JsonElement identifier : volumeInfo.getAsJsonArray("industryIdentifiers")) {
                    if (identifier.getAsJsonObject().get("identifier").getAsString().equals(isbn)) {
                        return true;
                    }
                }
            }
            return false;
        }

        StringBuilder text = new StringBuilder();
        if (volumeInfo.has("title")) {
            text.append(volumeInfo.get("title").getAsString());
        }
        if (volumeInfo.has("authors")) {
            for (JsonElement author : volumeInfo.getAsJsonArray("authors")) {
                text.append(' ').append(author.getAsString());
            }
        }
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        // Only title and authors are searched, by plain substring per word, unlike the real API's
        // ranked full-text search.
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private BooksApiServer() {
    }
}
