// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not served
// here): the members the app calls; the values live in memory in DatabaseReference.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** A reference to the value at path ("user", "a/b"; leading and trailing slashes ignored). */
    public DatabaseReference getReference(String path) {
        // Firebase rejects paths containing '.', '#', '$', '[' or ']'; this doesn't.
        return new DatabaseReference(path);
    }
}
