// Stand-in for com.google.firebase:firebase-firestore, which the registry does not serve. Only the members
// the app calls: getInstance() and collection(path). Documents are stored as JSON files on this machine,
// under <files dir of the default FirebaseApp>/firestore/<collection>/<document id>.json.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import com.google.firebase.FirebaseApp;
import java.io.File;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final File root;

    private FirebaseFirestore(File root) {
        this.root = root;
    }

    @NonNull
    public static synchronized FirebaseFirestore getInstance() {
        File root = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firestore");
        if (instance == null || !instance.root.equals(root)) {
            instance = new FirebaseFirestore(root);
        }
        return instance;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        // Any path is accepted here, while Firestore's collection() throws
        // IllegalArgumentException for a path with an even number of segments.
        return new CollectionReference(new File(root, collectionPath));
    }
}
