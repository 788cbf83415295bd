/*
 * Stand-in for Firebase In-App Messaging (com.google.firebase:firebase-inappmessaging-display), which the
 * registry does not serve. Only the members the app calls. No messages come from a server here: a message
 * reaches the listeners only through dispatch* (what the display SDK does when a message is shown/clicked).
 */
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;
import java.util.ArrayList;
import java.util.List;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();
    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingDismissListener> dismissListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingImpressionListener> impressionListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingDisplayErrorListener> errorListeners = new ArrayList<>();

    /**
     * Works even when no FirebaseApp is initialized, unlike the SDK's getInstance, which throws
     * then.
     */
    public static FirebaseInAppMessaging getInstance() { return INSTANCE; }

    public void addClickListener(FirebaseInAppMessagingClickListener l) { clickListeners.add(l); }
    public void addDismissListener(FirebaseInAppMessagingDismissListener l) { dismissListeners.add(l); }
    public void addImpressionListener(FirebaseInAppMessagingImpressionListener l) { impressionListeners.add(l); }
    public void addDisplayErrorListener(FirebaseInAppMessagingDisplayErrorListener l) { errorListeners.add(l); }
    public void removeClickListener(FirebaseInAppMessagingClickListener l) { clickListeners.remove(l); }
    public void removeDismissListener(FirebaseInAppMessagingDismissListener l) { dismissListeners.remove(l); }
    public void removeImpressionListener(FirebaseInAppMessagingImpressionListener l) { impressionListeners.remove(l); }
    public void removeDisplayErrorListener(FirebaseInAppMessagingDisplayErrorListener l) { errorListeners.remove(l); }

    /** What the display SDK does when the user taps a message's action. */
    public void dispatchClick(InAppMessage message, Action action) {
        // Listeners run here synchronously on the caller's thread, while the SDK runs listeners
        // added without an executor on a background thread.
        for (FirebaseInAppMessagingClickListener l : new ArrayList<>(clickListeners)) l.messageClicked(message, action);
    }
}
