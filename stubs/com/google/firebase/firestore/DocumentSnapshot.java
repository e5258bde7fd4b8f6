// Stand-in for Firestore's DocumentSnapshot: a document's id and data at one moment.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;

/**
 * Fields are read from the stored map, and toObject fills a bean by reflection with narrower rules
 * than Firestore's mapper.
 */
public class DocumentSnapshot {
    private final DocumentReference ref;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        this.ref = ref;
        this.data = data;
    }

    public String getId() {
        return ref.getId();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) FirebaseFirestore.value(data, null);
    }

    /** A field, or a nested one through a dotted path; null when missing. */
    public Object get(String field) {
        Object v = data;
        for (String key : field.split("\\.")) {
            if (!(v instanceof Map)) {
                return null;
            }
            v = ((Map<?, ?>) v).get(key);
        }
        return FirebaseFirestore.value(v, null);
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : bean(data, valueType);
    }

    private static <T> T bean(Map<?, ?> map, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Method method : type.getMethods()) {
                String name = method.getName();
                // Only public one-argument setters are used, and a null stored value leaves the
                // property unset; Firestore's mapper also fills public fields.
                if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 1) {
                    String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    if (map.get(key) != null) {
                        method.invoke(object, convert(map.get(key), method.getParameterTypes()[0]));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object v, Class<?> type) {
        if (v instanceof String && type.isEnum()) {
            return Enum.valueOf((Class) type, (String) v);
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            }
            if (type == long.class || type == Long.class) {
                return n.longValue();
            }
            if (type == double.class || type == Double.class) {
                return n.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return n.floatValue();
            }
        }
        if (v instanceof Map && !type.isAssignableFrom(Map.class)) {
            return bean((Map<?, ?>) v, type);
        }
        return FirebaseFirestore.value(v, null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentSnapshot && ref.path.equals(((DocumentSnapshot) o).ref.path)
                && Objects.equals(data, ((DocumentSnapshot) o).data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ref.path, data);
    }
}
