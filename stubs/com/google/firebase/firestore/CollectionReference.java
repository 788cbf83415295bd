// Stand-in for com.google.firebase:firebase-firestore (see FirebaseFirestore): a collection is a folder;
// add() writes the document as a JSON file under a new random id.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class CollectionReference {
    private final File folder;

    CollectionReference(File folder) {
        this.folder = folder;
    }

    @NonNull
    public Task<DocumentReference> add(@NonNull Object data) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        File file = new File(folder, id + ".json");
        try {
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                new Gson().toJson(data, out);
            }
            // The task is already complete here, while Firestore's add task completes only once
            // the server acknowledges the write.
            return Tasks.forResult(new DocumentReference(id));
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
