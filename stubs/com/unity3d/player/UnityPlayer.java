/*
 * Stand-in for Unity's player, the host that loads the bridge: the activity it runs in, and
 * UnitySendMessage, which keeps and prints each message for the host's side to read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    private static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println("Unity " + gameObject + "." + method + ": " + message);
    }

    /**
     * Every message sent so far, oldest first.
     */
    public static List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<String>(messages);
        }
    }
}
