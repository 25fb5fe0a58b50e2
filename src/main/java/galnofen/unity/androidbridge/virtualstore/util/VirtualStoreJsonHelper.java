package galnofen.unity.androidbridge.virtualstore.util;

import java.util.List;

import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the store's results into the JSON that the callback proxies send to Unity.
 */
public class VirtualStoreJsonHelper {

    /**
     * Each package is retained, and its JSON carries the "objectId" that
     * VirtualStoreBridge.purchaseWithProductPackage takes.
     */
    public static JSONArray toJson(List<ProductPackage> productPackages) {
        JSONArray result = new JSONArray();
        for (ProductPackage productPackage : productPackages) {
            result.put(object("id", productPackage.getId(),
                    "objectId", ObjectManager.getInstance().retainObject(productPackage)));
        }
        return result;
    }

    public static JSONObject toJson(Product product) {
        return object("id", product.getId(), "priceWithCurrency", product.getPriceWithCurrency());
    }

    public static JSONObject toJson(VirtualStoreException e) {
        return object("message", e.getMessage(), "type", e.getClass().getSimpleName());
    }

    private static JSONObject object(String key1, String value1, String key2, String value2) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt(key1, value1).putOpt(key2, value2);
        } catch (JSONException e) {
            // putOpt only throws for a null key.
        }
        return json;
    }
}
