// Stand-in for Firebase Dynamic Links' ShortDynamicLink.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Holds only the short link, with no preview link or warnings as in Firebase's class.
 */
public class ShortDynamicLink {

    private final Uri mShortLink;

    public interface Suffix {
        int SHORT = 2;
    }

    ShortDynamicLink(Uri shortLink) {
        mShortLink = shortLink;
    }

    public Uri getShortLink() {
        return mShortLink;
    }
}
