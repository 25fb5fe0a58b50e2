/*
 * Stand-in for the billing service (galnofen.android.virtualstore), which is not rebuilt here. It
 * answers queries from the catalogue of ids and prices that the host hands it, and answers unpaid:
 * no purchase goes through and no subscription is active.
 */
package galnofen.android.virtualstore;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VirtualStore {
    private static Map<String, String> catalogue = new LinkedHashMap<String, String>();
    private static List<String> activeSubscriptions = new ArrayList<String>();
    private static List<String> purchaseRequests = new ArrayList<String>();
    private static VirtualStoreCallback virtualStoreCallback;
    private static SubscriptionStatusCallback subscriptionStatusCallback;

    /**
     * The ids the store sells, each with its price and currency, such as "0.99 USD".
     */
    public static void setCatalogue(Map<String, String> idsAndPrices) {
        catalogue = new LinkedHashMap<String, String>(idsAndPrices);
    }

    public static void setVirtualStoreCallback(VirtualStoreCallback callback) {
        virtualStoreCallback = callback;
    }

    public static void setSubscriptionStatusCallback(SubscriptionStatusCallback callback) {
        subscriptionStatusCallback = callback;
    }

    /**
     * For a test only: marks a catalogue package as a paid, active subscription.
     */
    public static void setActiveSubscriptionForTest(String productPackageId) {
        activeSubscriptions.add(productPackageId);
    }

    /**
     * The package ids of every purchase asked for (null for no package), none of which went
     * through.
     */
    public static List<String> getPurchaseRequests() {
        return new ArrayList<String>(purchaseRequests);
    }

    private static String unknownId(String[] ids) {
        for (String id : ids) {
            if (!catalogue.containsKey(id)) {
                return id;
            }
        }
        return null;
    }

    public static void queryProducts(String[] productIds) {
        String unknown = unknownId(productIds);
        if (unknown != null) {
            virtualStoreCallback.onProductsQueryFail(new VirtualStoreException("Unknown product id: " + unknown));
            return;
        }
        ArrayList<Product> products = new ArrayList<Product>();
        for (String id : productIds) {
            products.add(new Product(id, catalogue.get(id)));
        }
        virtualStoreCallback.onProductsQueryComplete(products);
    }

    public static void queryProductPackages(String[] productPackageIds) {
        String unknown = unknownId(productPackageIds);
        if (unknown != null) {
            virtualStoreCallback.onProductPackagesQueryFail(
                    new VirtualStoreException("Unknown product package id: " + unknown));
            return;
        }
        ArrayList<ProductPackage> packages = new ArrayList<ProductPackage>();
        for (String id : productPackageIds) {
            packages.add(new ProductPackage(id));
        }
        virtualStoreCallback.onProductPackagesQueryComplete(packages);
    }

    public static void purchase(String productPackageId, Activity activity) {
        purchaseRequests.add(productPackageId);
        System.out.println("VirtualStore: purchase of " + productPackageId + " refused: not paid");
    }

    public static void purchase(ProductPackage productPackage, Activity activity) {
        purchase(productPackage == null ? null : productPackage.getId(), activity);
    }

    public static void checkSubscriptions() {
        List<ProductPackage> packages = new ArrayList<ProductPackage>();
        for (String id : activeSubscriptions) {
            packages.add(new ProductPackage(id));
        }
        subscriptionStatusCallback.onSubscriptionCheckComplete(packages);
    }

    /**
     * Restores the paid purchases, that is the active subscriptions, and reports them.
     */
    public static void restore() {
        checkSubscriptions();
    }
}
