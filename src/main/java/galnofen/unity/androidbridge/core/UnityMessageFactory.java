package galnofen.unity.androidbridge.core;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON messages that GalnofenBridge sends to Unity.
 */
public class UnityMessageFactory {

    /**
     * A callback result for Unity: which object group and handler class get it, which method of
     * which callback interface was called, and its params.
     */
    public static JSONObject createCallbackMessage(String objectGroupId, String handlerClass,
            String method, String callbackInterface, Map<String, Object> params) {
        JSONObject message = new JSONObject();
        try {
            message.put("objectGroupId", objectGroupId);
            message.put("handlerClass", handlerClass);
            message.put("method", method);
            message.put("callbackInterface", callbackInterface);
            message.put("params", new JSONObject(params));
        } catch (JSONException e) {
            // put only throws for a null key.
        }
        return message;
    }
}
