/*
 * Tracks which of the current user's collections is selected, keeping its id in private
 * SharedPreferences and notifying registered listeners when it is set. The list of collections
 * comes from SynchronizedCollectionDocuments. Reading the current collection resolves the saved id
 * against that list, falls back to the first entry, and saves that choice. Listeners live in a
 * static set for the life of the process; they are added through addChangeListener and dropped
 * through the returned ListenerRegistration.
 */
package com.dratebex.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.dratebex.app.ApplicationClass;
import com.dratebex.data.firestore.CollectionDocument;
import com.dratebex.data.firestore.SynchronizedCollectionDocuments;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CollectionDocuments {

    public interface EventListener {
        void onEvent(@Nullable CollectionDocument document);
    }

    /**
     * A HashSet, so adding the same listener twice keeps one entry, and notification order is
     * unspecified.
     */
    private static Set<EventListener> eventListeners = new HashSet<>();
    private static String SAVED_DOCUMENT_KEY = "savedDocumentKey";

    @Nullable
    public static CollectionDocument getCurrentCollectionDocument() {
        List<CollectionDocument> documents = SynchronizedCollectionDocuments
                .getInstance().getCollectionDocumentsForCurrentUser();
        if (documents == null || documents.isEmpty())
            return null;

        return getSavedCurrentCollection(documents);
    }

    /**
     * Saves or clears the id first, then calls every listener with the document, including when it
     * is null.
     */
    public static void setCurrentCollectionDocument(@Nullable CollectionDocument document) {
        if (document == null) {
            removeSavedCurrentCollectionId();
        } else {
            setSavedCurrentCollectionId(document.getId());
        }
        for (CollectionDocuments.EventListener eventListener : eventListeners) {
            eventListener.onEvent(document);
        }
    }

    @Nullable
    public static String getCurrentCollectionId() {
        CollectionDocument currentCollection = getCurrentCollectionDocument();

        return currentCollection == null ? null : currentCollection.getId();
    }

    public static ListenerRegistration addChangeListener(EventListener eventListener) {
        eventListeners.add(eventListener);

        return new ListenerRegistration(eventListener);
    }

    static void remove(EventListener eventListener) {
        eventListeners.remove(eventListener);
    }

    /**
     * Only called with a non-empty list, so the first element is never null here. Example: a saved
     * id "b" with the list [a, c] returns a and saves "a". Maps.uniqueIndex throws if two
     * documents share an id.
     */
    private static CollectionDocument getSavedCurrentCollection(List<CollectionDocument> collectionDocuments) {
        if (getSavedCurrentCollectionId() == null) { // Save first collection in list as default.
            CollectionDocument document = Iterables.getFirst(collectionDocuments, null);
            if (document == null) {
                return null;
            }
            setSavedCurrentCollectionId(document.getId());

            return document;
        } else {
            Map<String, CollectionDocument> documents =
                    Maps.uniqueIndex(collectionDocuments, new Function<CollectionDocument, String>() {
                @Override
                public String apply(CollectionDocument collectionDocument) {
                    return collectionDocument.getId();
                }
            });
            CollectionDocument document = documents.get(getSavedCurrentCollectionId());
            if (document == null) { // Save first collection in list as default.
                document = Iterables.getFirst(collectionDocuments, null);
            }
            // Re-saving the resolved id replaces a stale id that no longer matches any collection.
            setSavedCurrentCollectionId(document.getId());
            return document;
        }
    }

    @Nullable
    private static String getSavedCurrentCollectionId() {
        SharedPreferences sharedPreferences =
                ApplicationClass.getAppContext().getSharedPreferences(CollectionDocuments.class.getName(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(SAVED_DOCUMENT_KEY, null);
    }

    /**
     * apply() writes to disk asynchronously, but reads in this process see the new value
     * immediately.
     */
    private static void setSavedCurrentCollectionId(@NonNull String collectionId) {
        SharedPreferences sharedPreferences =
                ApplicationClass.getAppContext().getSharedPreferences(CollectionDocuments.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SAVED_DOCUMENT_KEY, collectionId);
        editor.apply();
    }

    private static void removeSavedCurrentCollectionId() {
        SharedPreferences sharedPreferences =
                ApplicationClass.getAppContext().getSharedPreferences(CollectionDocuments.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(SAVED_DOCUMENT_KEY);
        editor.apply();
    }

    /**
     * Handle returned by addChangeListener; remove() takes its listener out of the static set so
     * it stops receiving events.
     */
    public static class ListenerRegistration {
        private EventListener listener;

        ListenerRegistration(EventListener listener) {
            this.listener = listener;
        }

        public void remove() {
            CollectionDocuments.remove(listener);
        }
    }
}
