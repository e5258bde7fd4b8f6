// Stand-in for Firestore's Query: equality filters and one ascending order over a collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Filters and sorting run in memory on each read, and a later orderBy replaces the earlier one
 * instead of adding a tie-breaker as in Firestore.
 */
public class Query {
    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters;
    private final String order;

    Query(FirebaseFirestore db, String path, List<Object[]> filters, String order) {
        this.db = db;
        this.path = path;
        this.filters = filters;
        this.order = order;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[] {field, FirebaseFirestore.value(value, null)});
        return new Query(db, path, more, order);
    }

    public Query orderBy(String field) {
        return new Query(db, path, filters, field);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(new FirebaseFirestore.Watch<QuerySnapshot>(listener) {
            @Override
            QuerySnapshot snapshot() {
                return Query.this.snapshot();
            }
        });
    }

    private QuerySnapshot snapshot() {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot document : db.list(path)) {
            boolean match = order == null || document.get(order) != null;
            for (Object[] filter : filters) {
                // Matching uses equals, so a stored Long never matches a Double of the same value,
                // unlike Firestore's numeric comparison.
                match &= filter[1].equals(document.get((String) filter[0]));
            }
            if (match) {
                result.add(document);
            }
        }
        if (order != null) {
            Collections.sort(result, new Comparator<DocumentSnapshot>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    Object x = a.get(order);
                    Object y = b.get(order);
                    if (x instanceof Number && y instanceof Number) {
                        return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                    }
                    return ((Comparable<Object>) x).compareTo(y);
                }
            });
        }
        return new QuerySnapshot(result);
    }
}
