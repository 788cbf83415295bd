/*
 * Stand-in for Firebase In-App Messaging (com.google.firebase:firebase-inappmessaging-display), which the
 * registry does not serve. Only the members the app calls. No messages come from a server here: a message
 * reaches the listeners only through dispatch* (what the display SDK does when a message is shown/clicked).
 */
package com.google.firebase.inappmessaging.model;

/**
 * Empty here, while the SDK's Action has getActionUrl and getButton.
 */
public class Action {
}
