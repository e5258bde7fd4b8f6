/*
 * Builds a Facebook Graph profile picture URL from an id, and rewrites URLs without their "edge"
 * query parameter.
 */
package com.dratebex.helpers;

import android.net.Uri;

import java.util.Set;

public final class ImageViews {

    public static String getFacebookProfileImageUrl(String facebookId) {
        return "https://graph.facebook.com/" + facebookId + "/picture?type=square";
    }

    public static String removeEdgeCurl(String urlString) {
        Uri uri = Uri.parse(urlString);
        Set<String> parameterNames = uri.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : parameterNames) {
            if (name.equals("edge")) continue;
            // Names come from a set and each takes only its first value, so "?x=1&x=2&edge=y"
            // becomes "?x=1".
            builder.appendQueryParameter(name, uri.getQueryParameter(name));
        }

        return builder.build().toString();
    }
}
