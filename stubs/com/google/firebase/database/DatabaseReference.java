// Stand-in for a Firebase Realtime Database node (library not to be had): reads the node from the
// JSON file named by the system property secure.database.file when a listener is added.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * The current value is delivered once, on the main thread, unless the listener was removed
     * before then.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        // Firebase calls the listener again on every later change; this stub calls it only once.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!database.isListening(path, listener))
                return;
            Object value;
            try {
                value = readNode();
            } catch (Exception e) {
                listener.onCancelled(DatabaseError.fromException(e));
                return;
            }
            listener.onDataChange(new DataSnapshot(value));
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    /**
     * Walks the tree along the path; a missing node gives null.
     */
    private Object readNode() throws Exception {
        String fileName = System.getProperty("secure.database.file");
        if (fileName == null)
            throw new IOException("secure.database.file is not set");
        String text = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
        Object node = new JSONTokener(text).nextValue();
        for (String key : path.split("/")) {
            if (key.isEmpty())
                continue;
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node == JSONObject.NULL ? null : node;
    }
}
