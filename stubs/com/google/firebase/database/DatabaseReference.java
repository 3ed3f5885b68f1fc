// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not served
// here): setValue stores the value in memory, in one map shared by every reference, keyed by path.
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseReference {
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    private final String path;

    DatabaseReference(String path) {
        this.path = normalize(path);
    }

    private static String normalize(String path) {
        String p = path == null ? "" : path.trim();
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    /** Replaces the value at this path; null removes it, as in the database. */
    public void setValue(Object value) {
        // Firebase's setValue returns a Task and syncs to the server; this one returns nothing and
        // changes only the map.
        if (value == null) {
            VALUES.remove(path);
        } else {
            VALUES.put(path, value);
        }
    }

    /** The value last set at path, or null (for tests). */
    public static Object storedValue(String path) {
        return VALUES.get(normalize(path));
    }
}
