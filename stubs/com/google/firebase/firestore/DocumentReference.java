// Stand-in for com.google.firebase:firebase-firestore (see FirebaseFirestore): the id of a stored document.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public class DocumentReference {
    private final String id;

    DocumentReference(String id) {
        this.id = id;
    }

    @NonNull
    public String getId() {
        return id;
    }
}
