/*
 * Stand-in for Firebase In-App Messaging (com.google.firebase:firebase-inappmessaging-display), which the
 * registry does not serve. Only the members the app calls. No messages come from a server here: a message
 * reaches the listeners only through dispatch* (what the display SDK does when a message is shown/clicked).
 */
package com.google.firebase.inappmessaging;

public interface FirebaseInAppMessagingDisplayCallbacks {
    enum InAppMessagingErrorReason { UNSPECIFIED_RENDER_ERROR, IMAGE_FETCH_ERROR, IMAGE_DISPLAY_ERROR, IMAGE_UNSUPPORTED_FORMAT }
}
