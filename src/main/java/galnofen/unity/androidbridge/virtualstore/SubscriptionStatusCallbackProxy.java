/*
 * Reports the result of a subscription check back to Unity. Each callback turns its argument into
 * JSON, puts it in a map under a fixed key, and sends a callback message addressed by the object
 * group id and handler class given at construction. The message also carries the method name and
 * the interface name SubscriptionStatusCallback, which the Unity side can use to route it.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.HashMap;
import java.util.List;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.SubscriptionStatusCallback;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

public class SubscriptionStatusCallbackProxy extends BaseGalnofenCallbackProxy implements SubscriptionStatusCallback {

    public SubscriptionStatusCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    /**
     * The map is an anonymous subclass created on each call, and its initializer captures
     * productPackages, which is why the parameter is final.
     */
    @Override
    public void onSubscriptionCheckComplete(final List<ProductPackage> productPackages) {
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onSubscriptionCheckComplete", "SubscriptionStatusCallback", new HashMap<String, Object>() {{
            put("productPackages", VirtualStoreJsonHelper.toJson(productPackages));
        }}));
    }

    /**
     * The exception is sent as JSON under "virtualStoreException"; no package data goes with a
     * failure.
     */
    @Override
    public void onSubscriptionCheckFail(final VirtualStoreException e) {
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onSubscriptionCheckFail", "SubscriptionStatusCallback", new HashMap<String, Object>() {{
            put("virtualStoreException", VirtualStoreJsonHelper.toJson(e));
        }}).toString());
    }
}
