// Stand-in for Firebase Dynamic Links: short links made and resolved in this process.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks sInstance = new FirebaseDynamicLinks();

    /**
     * Long links by the short links made for them.
     */
    private final Map<String, Uri> mLongLinks = new HashMap<>();

    public static FirebaseDynamicLinks getInstance() {
        return sInstance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /**
     * The deep link (the long link's "link" parameter) of an intent opening a short or long
     * dynamic link; null data for any other intent.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(@NonNull Intent intent) {
        Uri data = intent.getData();
        Uri longLink = data != null && mLongLinks.containsKey(data.toString()) ? mLongLinks.get(data.toString()) : data;
        String link = longLink != null && longLink.isHierarchical() ? longLink.getQueryParameter("link") : null;
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }

    /**
     * A new short path on the long link's domain.
     */
    Uri shorten(Uri longLink) {
        Uri shortLink = new Uri.Builder()
                .scheme(longLink.getScheme())
                .authority(longLink.getAuthority())
                .path(Integer.toString(mLongLinks.size() + 1, 36))
                .build();
        mLongLinks.put(shortLink.toString(), longLink);
        return shortLink;
    }
}
