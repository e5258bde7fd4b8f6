/*
 * Holds the creation and last-update stamps (server time, app version, platform) that other
 * documents nest under a "meta" key. It converts them between a Firestore map, an Android Parcel
 * and plain fields. Reads go through the map constructor or the Parcel constructor, and writes go
 * through getDictionary. The static setMeta then stamps the outgoing map: it either inserts a
 * template carrying both create and update stamps, or refreshes only the update stamps of a meta
 * map already present.
 */
package com.dratebex.data.firestore;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FieldValue;
import com.dratebex.infrastructure.App;

import java.util.Map;

/**
 * A Firestore document dictionary pulled out into a reusable class
 */
public class MetaDocument implements Parcelable {
    private static String PLATFORM_NAME = "android";
    /**
     * Built once, when the class is initialized, so the app version is read a single time and
     * every new document shares the two serverTimestamp sentinels; Firestore replaces those with
     * the server's time when the write is applied. The map is immutable, so setMeta may insert it,
     * but putting into it afterwards throws UnsupportedOperationException.
     */
    private static Map<String, Object> NEW_META_DOCUMENT = ImmutableMap.<String, Object>builder()
            .put("createTimestamp", FieldValue.serverTimestamp())
            .put("updateTimestamp", FieldValue.serverTimestamp())
            .put("createAppVersion", App.instance().version())
            .put("updateAppVersion", App.instance().version())
            .put("createAppPlatform", PLATFORM_NAME)
            .put("updateAppPlatform", PLATFORM_NAME)
            .build();
    private Timestamp createTimestamp;
    private Timestamp updateTimestamp;
    private String createAppVersion;
    private String updateAppVersion;
    private String createAppPlatform;
    private String updateAppPlatform;

    public MetaDocument() {
    }

    /**
     * Copies only non-null entries, so a key that is absent or null leaves the matching field
     * null; a value of another type fails the cast with ClassCastException.
     */
    public MetaDocument(@NonNull Map<String, Object> doc) {
        if (doc.get("createTimestamp") != null) {
            this.createTimestamp = (Timestamp) doc.get("createTimestamp");
        }

        if (doc.get("updateTimestamp") != null) {
            this.updateTimestamp = (Timestamp) doc.get("updateTimestamp");
        }

        if (doc.get("createAppVersion") != null) {
            this.createAppVersion = (String) doc.get("createAppVersion");
        }

        if (doc.get("updateAppVersion") != null) {
            this.updateAppVersion = (String) doc.get("updateAppVersion");
        }

        if (doc.get("createAppPlatform") != null) {
            this.createAppPlatform = (String) doc.get("createAppPlatform");
        }

        if (doc.get("updateAppPlatform") != null) {
            this.updateAppPlatform = (String) doc.get("updateAppPlatform");
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the two methods must change
     * together, or values land in the wrong fields.
     */
    protected MetaDocument(Parcel in) {
        createTimestamp = in.readParcelable(Timestamp.class.getClassLoader());
        updateTimestamp = in.readParcelable(Timestamp.class.getClassLoader());
        createAppVersion = in.readString();
        updateAppVersion = in.readString();
        createAppPlatform = in.readString();
        updateAppPlatform = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(createTimestamp, flags);
        dest.writeParcelable(updateTimestamp, flags);
        dest.writeString(createAppVersion);
        dest.writeString(updateAppVersion);
        dest.writeString(createAppPlatform);
        dest.writeString(updateAppPlatform);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a new mutable map holding only the non-null fields, so a document read without, say,
     * createAppVersion is written back without that key rather than with a null.
     */
    public Map<String, Object> getDictionary() {
        Map<String, Object> doc = Maps.newHashMap();

        if (this.createTimestamp != null) {
            doc.put("createTimestamp", this.createTimestamp);
        }

        if (this.updateTimestamp != null) {
            doc.put("updateTimestamp", this.updateTimestamp);
        }

        if (this.createAppVersion != null) {
            doc.put("createAppVersion", this.createAppVersion);
        }

        if (this.updateAppVersion != null) {
            doc.put("updateAppVersion", this.updateAppVersion);
        }

        if (this.createAppPlatform != null) {
            doc.put("createAppPlatform", this.createAppPlatform);
        }

        if (this.updateAppPlatform != null) {
            doc.put("updateAppPlatform", this.updateAppPlatform);
        }

        return doc;
    }

    public Timestamp getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(Timestamp createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public Timestamp getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(Timestamp updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getCreateAppVersion() {
        return createAppVersion;
    }

    public void setCreateAppVersion(String createAppVersion) {
        this.createAppVersion = createAppVersion;
    }

    public String getUpdateAppVersion() {
        return updateAppVersion;
    }

    public void setUpdateAppVersion(String updateAppVersion) {
        this.updateAppVersion = updateAppVersion;
    }

    /**
     * Stamps the "meta" entry of an outgoing document map in place. With no meta entry, or a null
     * one, the shared template goes in, so the create and update stamps get the same server time.
     * Otherwise the existing map gets fresh update stamps and keeps its create stamps. That
     * existing map must be mutable, as the one getDictionary returns is.
     */
    public static void setMeta(Map<String, Object> data) {
        Map<String, Object> meta = (Map<String, Object>) data.get("meta");
        if (meta == null) {
            data.put("meta", NEW_META_DOCUMENT);
        } else {
            meta.put("updateTimestamp", FieldValue.serverTimestamp());
            meta.put("updateAppVersion", App.instance().version());
            meta.put("updateAppPlatform", PLATFORM_NAME);
        }
    }

    public static final Creator<MetaDocument> CREATOR = new Creator<MetaDocument>() {
        @Override
        public MetaDocument createFromParcel(Parcel in) {
            return new MetaDocument(in);
        }

        @Override
        public MetaDocument[] newArray(int size) {
            return new MetaDocument[size];
        }
    };
}
