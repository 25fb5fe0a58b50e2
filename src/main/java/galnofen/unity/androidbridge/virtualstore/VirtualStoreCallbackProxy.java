/*
 * Reports store query results back to Unity, sending one message per callback addressed by the
 * object group id and handler class given at construction. VirtualStoreJsonHelper converts
 * packages, products and exceptions to JSON. For product queries, each Product is also retained in
 * ObjectManager and its JSON carries the returned objectId, so Unity can later refer to the live
 * object by that id.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreCallback;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

import org.json.JSONArray;

public class VirtualStoreCallbackProxy extends BaseGalnofenCallbackProxy implements VirtualStoreCallback {

    public VirtualStoreCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onProductPackagesQueryComplete(final ArrayList<ProductPackage> productPackages) {
        // The double-brace map is an anonymous subclass whose initializer runs at construction, so
        // it reads the final parameter directly.
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onProductPackagesQueryComplete", "VirtualStoreCallback", new HashMap<String, Object>() {{
            put("productPackages", VirtualStoreJsonHelper.toJson(productPackages));
        }}));
    }

    @Override
    public void onProductPackagesQueryFail(final VirtualStoreException e) {
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onProductPackagesQueryFail", "VirtualStoreCallback", new HashMap<String, Object>() {{
            put("virtualStoreException", VirtualStoreJsonHelper.toJson(e));
        }}).toString());
    }

    /**
     * Products are converted one at a time. A product that fails to retain or convert is printed
     * and left out, so three products where the second fails yield two entries, in order.
     */
    @Override
    public void onProductsQueryComplete(ArrayList<Product> products) {
        final JSONArray result = new JSONArray();
        for (Product product : products) {
            try {
                // The id returned here is what Unity passes back later to find this Product.
                String objectId = ObjectManager.getInstance().retainObject(product);
                result.put(VirtualStoreJsonHelper.toJson(product).put("objectId", objectId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // result is final so that the map initializer can capture it.
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onProductsQueryComplete", "VirtualStoreCallback", new HashMap<String, Object>() {{
            put("products", result);
        }}));
    }

    @Override
    public void onProductsQueryFail(final VirtualStoreException e) {
        // The failure message carries only the exception as JSON, with no product data.
        GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onProductsQueryFail", "VirtualStoreCallback", new HashMap<String, Object>() {{
            put("virtualStoreException", VirtualStoreJsonHelper.toJson(e));
        }}).toString());
    }
}
