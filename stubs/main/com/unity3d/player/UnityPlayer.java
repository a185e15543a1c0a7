// Stand-in for Unity's player: UnitySendMessage prints what the game receives and keeps it for a
// test to read. There is no engine behind it.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /** Every message sent to the game, as "object.method: message". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + ": " + message;
        messages.add(line);
        System.out.println("game <- " + line);
    }
}
