/*
 * Holds one App, created lazily on the first instance() call and reused after that; version()
 * returns a fixed string.
 */
package com.dratebex.infrastructure;

public final class App {

    private static App instance;

    private App() {

    }

    public static App instance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    public String version() {
        return "0.0";
    }

}
