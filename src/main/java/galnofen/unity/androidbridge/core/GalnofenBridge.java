package galnofen.unity.androidbridge.core;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to the bridge's game object on the Unity side.
 */
public class GalnofenBridge {
    public static final String GAME_OBJECT = "GalnofenBridge";
    public static final String METHOD = "OnJavaMessage";

    /**
     * message is a message of UnityMessageFactory or its text; Unity gets the text.
     */
    public static void sendMessageToUnity(Object message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, message.toString());
    }
}
