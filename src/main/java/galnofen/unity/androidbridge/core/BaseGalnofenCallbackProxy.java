package galnofen.unity.androidbridge.core;

/**
 * A callback that Unity creates on the Java side; its results go back to the Unity object group
 * and handler class it names.
 */
public class BaseGalnofenCallbackProxy {
    private final String objectGroupId;
    private final String handlerClass;

    public BaseGalnofenCallbackProxy(String objectGroupId, String handlerClass) {
        this.objectGroupId = objectGroupId;
        this.handlerClass = handlerClass;
    }

    public String getObjectGroupId() {
        return objectGroupId;
    }

    public String getHandlerClass() {
        return handlerClass;
    }
}
