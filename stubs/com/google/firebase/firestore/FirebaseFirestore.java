// Stand-in for Firestore's FirebaseFirestore: one in-memory document store per process.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps all documents in one process-wide sorted map keyed by slash path and applies writes
 * synchronously, so each task it returns has already completed; every listener is rechecked after
 * each commit.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch<?>> watches = new CopyOnWriteArrayList<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    static synchronized String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    synchronized DocumentSnapshot snapshot(DocumentReference ref) {
        return new DocumentSnapshot(ref, documents.get(ref.path));
    }

    synchronized List<DocumentSnapshot> list(String collectionPath) {
        String prefix = collectionPath + "/";
        List<DocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix).entrySet()) {
            if (!entry.getKey().startsWith(prefix)) {
                break;
            }
            if (entry.getKey().indexOf('/', prefix.length()) < 0) {
                result.add(new DocumentSnapshot(new DocumentReference(this, entry.getKey()), entry.getValue()));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    Task<Void> apply(List<WriteBatch.Write> writes) {
        synchronized (this) {
            Timestamp now = Timestamp.now();
            Map<String, Map<String, Object>> changed = new LinkedHashMap<>();
            for (WriteBatch.Write write : writes) {
                Map<String, Object> current = changed.containsKey(write.path) ? changed.get(write.path) : documents.get(write.path);
                if (write.update && current == null) {
                    return Tasks.forException(new FirebaseFirestoreException("No document to update: " + write.path));
                }
                // Setting a plain object fails here with ClassCastException, unlike Firestore,
                // which maps objects to fields; a server timestamp becomes the client's current
                // time at once.
                Map<String, Object> next = (Map<String, Object>) value(write.data, now);
                if (write.update) {
                    // Only top-level keys are merged, so a dotted key is stored literally rather
                    // than read as a nested field path.
                    Map<String, Object> merged = new LinkedHashMap<>(current);
                    merged.putAll(next);
                    next = merged;
                }
                changed.put(write.path, next);
            }
            for (Map.Entry<String, Map<String, Object>> entry : changed.entrySet()) {
                if (entry.getValue() == null) {
                    documents.remove(entry.getKey());
                } else {
                    documents.put(entry.getKey(), entry.getValue());
                }
            }
        }
        for (Watch<?> watch : watches) {
            watch.check();
        }
        return Tasks.forResult(null);
    }

    ListenerRegistration listen(Watch<?> watch) {
        watches.add(watch);
        watch.check();
        return watch;
    }

    /** Copies a value as stored: whole numbers as Long, fractions as Double, enums by name, sentinels resolved. */
    static Object value(Object v, Timestamp now) {
        if (v instanceof FieldValue) {
            return now;
        }
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) v).entrySet()) {
                map.put((String) entry.getKey(), value(entry.getValue(), now));
            }
            return map;
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) v) {
                list.add(value(item, now));
            }
            return list;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Float) {
            return ((Float) v).doubleValue();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        return v;
    }

    /** A document listener or query listener: tells its EventListener on the main looper when its snapshot changes. */
    abstract static class Watch<T> implements ListenerRegistration {
        private final EventListener<T> listener;
        private T last;
        private volatile boolean removed;

        Watch(EventListener<T> listener) {
            this.listener = listener;
        }

        abstract T snapshot();

        synchronized void check() {
            final T value = snapshot();
            if (value.equals(last)) {
                return;
            }
            last = value;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) {
                        listener.onEvent(value, null);
                    }
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            INSTANCE.watches.remove(this);
        }
    }
}
