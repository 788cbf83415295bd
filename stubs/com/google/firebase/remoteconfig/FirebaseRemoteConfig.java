/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which the registry does not
 * serve. Only the members the app calls. There is no Firebase server: a fetch reads the parameters from the
 * JSON file named by the system property "firebase.remoteconfig.file" (default: the sample file beside this
 * one, remote_config.json, relative to the working directory). The file is one JSON object of
 * parameter key -> value; a string value is taken as is, any other value as its JSON text.
 * fetch keeps the file's values as the fetched set, activate makes the fetched set the active one, and
 * getAll reads the active set, as the real SDK does.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "firebase.remoteconfig.file";
    static final String SAMPLE_FILE = "stubs/com/google/firebase/remoteconfig/remote_config.json";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, FirebaseRemoteConfigValue> fetched;
    private Map<String, FirebaseRemoteConfigValue> active = Collections.emptyMap();

    /**
     * Needs no FirebaseApp, unlike the SDK's getInstance, which throws while the default app is
     * uninitialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values active; false when there is nothing new to activate. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null || fetched.equals(active)) return Tasks.forResult(false);
        active = fetched;
        return Tasks.forResult(true);
    }

    public Task<Boolean> fetchAndActivate() {
        try {
            fetch();
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        // The returned task is already complete, while the SDK's fetchAndActivate completes later,
        // after a network fetch.
        return activate();
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        // Only activated values, while the SDK's getAll also includes in-app defaults, which this
        // stub has no way to set.
        return new HashMap<>(active);
    }

    private synchronized void fetch() throws Exception {
        String path = System.getProperty(FILE_PROPERTY, SAMPLE_FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        Map<String, FirebaseRemoteConfigValue> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, new Value(String.valueOf(json.get(key))));
        }
        fetched = values;
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;

        Value(String value) { this.value = value; }

        @Override public String asString() { return value; }
        @Override public boolean equals(Object o) { return o instanceof Value && ((Value) o).value.equals(value); }
        @Override public int hashCode() { return value.hashCode(); }
    }
}
