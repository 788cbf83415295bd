// Stand-in for the XtremePush Android SDK (ie.imobile.extremepush), which Maven Central does not
// serve. It replaces PushConnector and its Builder with only the members the app calls. A plain
// stand-in: it keeps its settings, a device id, the read pushes and the user on the device, and
// talks to no server.
package ie.imobile.extremepush;

import android.app.Application;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushConnector {
    public static PushConnector mPushConnector;

    private static final String PREFS = "xtremepush_standin";

    private final Builder settings;
    private final Set<String> readPushes = new LinkedHashSet<>();
    private String user;

    private PushConnector(Builder settings) {
        this.settings = settings;
    }

    public Map<String, Object> getDeviceInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("XPushDeviceID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("XPushDeviceID", id).apply();
        }
        Map<String, Object> info = new HashMap<>();
        info.put("XPushDeviceID", id);
        info.put("appKey", settings.appKey);
        return info;
    }

    public void markPushAsRead(String pushId) {
        readPushes.add(pushId);
    }

    public void setUser(String user) {
        this.user = user;
    }

    public static class Builder {
        final String appKey;
        final String projectNumber;
        Class<?> handlerActivity;
        String serverUrl;
        NotificationChannel channel;
        NotificationChannel regularChannel;
        String channelName;
        boolean debugLogs;

        public Builder(String appKey, String projectNumber) {
            this.appKey = appKey;
            this.projectNumber = projectNumber;
        }

        public Builder setNotificationHandlerActivity(Class<?> activity) {
            handlerActivity = activity;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setUsingOwnNotificationChannel(NotificationChannel channel, NotificationChannel regularChannel) {
            this.channel = channel;
            this.regularChannel = regularChannel;
            return this;
        }

        public Builder setNotificationChannelName(String name) {
            channelName = name;
            return this;
        }

        public Builder turnOnDebugLogs(boolean on) {
            debugLogs = on;
            return this;
        }

        public void create(Application application) {
            mPushConnector = new PushConnector(this);
        }

        /** Brings back the connector of this process; nothing is kept across processes. */
        public static void restore(Application application) {
            if (mPushConnector != null) {
                mPushConnector.getDeviceInfo(application);
            }
        }
    }
}
