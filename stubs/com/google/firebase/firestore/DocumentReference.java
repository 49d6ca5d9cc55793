// Stand-in for a Cloud Firestore document (library not to be had): set stores the data in memory
// and succeeds.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * A map is copied, so later changes by the caller don't reach the stored document.
     */
    public Task<Void> set(Object data) {
        Object stored = data instanceof Map ? new HashMap<>((Map<?, ?>) data) : data;
        synchronized (firestore.documents) {
            firestore.documents.put(path, stored);
        }
        // Succeeds at once; Firestore's task completes only after the server commits the write.
        return Tasks.forResult(null);
    }
}
