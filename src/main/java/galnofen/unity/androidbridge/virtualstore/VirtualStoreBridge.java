/*
 * Exposes the virtual store to Unity as static calls. Subscription checks and restore are posted
 * to the UI thread, while purchases and queries run on the caller's thread and take id lists as
 * JSON array text. Product packages and app store info that Unity holds only as ObjectManager ids
 * are looked up by id here. Results come back through callbacks rather than return values, except
 * for getPriceWithCurrency.
 */
package galnofen.unity.androidbridge.virtualstore;

import com.unity3d.player.UnityPlayer;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStore;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONArray;
import org.json.JSONException;

public class VirtualStoreBridge {

    public static void checkSubscriptions() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VirtualStore.checkSubscriptions();
            }
        });
    }

    /**
     * Purchases by plain id, for when Unity holds no retained ProductPackage object.
     */
    public static void purchaseWithPackageId(String productPackageId) {
        VirtualStore.purchase(productPackageId, UnityPlayer.currentActivity);
    }

    /**
     * The id must name a ProductPackage retained in ObjectManager. If it maps to another type, the
     * cast throws ClassCastException, which is printed, and no purchase starts.
     */
    public static void purchaseWithProductPackage(String productPackageId) {
        try {
            ProductPackage productPackage = (ProductPackage) ObjectManager.getInstance().getObject(productPackageId);
            VirtualStore.purchase(productPackage, UnityPlayer.currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both queries take a JSON array of ids such as ["a","b"]. Bad text becomes an empty array, so
     * the query is still made, with no ids.
     */
    public static void queryProductPackages(String productPackageIds) {
        VirtualStore.queryProductPackages(toStringArr(productPackageIds));
    }

    public static void queryProducts(String productPackageIds) {
        VirtualStore.queryProducts(toStringArr(productPackageIds));
    }

    public static void restore() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VirtualStore.restore();
            }
        });
    }

    /**
     * Keeps array order. On a parse error it returns a new empty array, never null.
     */
    private static String[] toStringArr(String productPackageIdStr) {
        try {
            JSONArray productPackageIdArray = new JSONArray(productPackageIdStr);
            String[] productPackageIdArr = new String[productPackageIdArray.length()];
            for (int i = 0; i < productPackageIdArray.length(); i++) {
                productPackageIdArr[i] = productPackageIdArray.getString(i);
            }
            return productPackageIdArr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    public static class AppStoreInfo {
        /**
         * Returns null for an unknown id or for one mapped to another type.
         */
        public static String getPriceWithCurrency(String objectId) {
            Object object = ObjectManager.getInstance().getObject(objectId);
            if (object != null && object instanceof galnofen.android.virtualstore.AppStoreInfo) {
                return ((galnofen.android.virtualstore.AppStoreInfo) object).getPriceWithCurrency();
            }
            return null;
        }
    }
}
