/*
 * Robolectric tests for VirtualStoreBridge: Unity's queries and purchases go to VirtualStore,
 * whose results come back through VirtualStoreCallbackProxy and SubscriptionStatusCallbackProxy as
 * JSON messages addressed by object group and handler class. setUp installs a two-item catalogue
 * and both proxies. Query results carry object ids, which later calls use to read a price or start
 * a purchase. lastMessage runs the main looper, checks the newest message's group, handler and
 * method, and returns its params.
 */
package galnofen.unity.androidbridge.virtualstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import galnofen.android.virtualstore.VirtualStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VirtualStoreBridgeTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // LinkedHashMap keeps coins before gems, so results list them in that order and index 1 is
        // gems.
        Map<String, String> catalogue = new LinkedHashMap<String, String>();
        catalogue.put("coins", "0.99 USD");
        catalogue.put("gems", "4.99 USD");
        VirtualStore.setCatalogue(catalogue);
        VirtualStore.setVirtualStoreCallback(new VirtualStoreCallbackProxy("store-group", "StoreHandler"));
        VirtualStore.setSubscriptionStatusCallback(new SubscriptionStatusCallbackProxy("store-group", "SubscriptionHandler"));
    }

    /** The newest message Unity got, after it checks whom it is for and which method it reports. */
    private JSONObject lastMessage(String handlerClass, String method) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = UnityPlayer.getMessages();
        JSONObject message = new JSONObject(messages.get(messages.size() - 1));
        assertEquals("store-group", message.getString("objectGroupId"));
        assertEquals(handlerClass, message.getString("handlerClass"));
        assertEquals(method, message.getString("method"));
        return message.getJSONObject("params");
    }

    @Test
    public void queriedProductsComeBackWithObjectIdsThatGiveTheirPrices() throws Exception {
        VirtualStoreBridge.queryProducts("[\"coins\",\"gems\"]");

        JSONObject params = lastMessage("StoreHandler", "onProductsQueryComplete");
        assertEquals("gems", params.getJSONArray("products").getJSONObject(1).getString("id"));
        String objectId = params.getJSONArray("products").getJSONObject(1).getString("objectId");
        // A product's objectId gives its catalogue price string.
        assertEquals("4.99 USD", VirtualStoreBridge.AppStoreInfo.getPriceWithCurrency(objectId));
    }

    @Test
    public void queriedPackagesAndPackageIdsReachThePurchase() throws Exception {
        VirtualStoreBridge.queryProductPackages("[\"gems\"]");
        JSONObject params = lastMessage("StoreHandler", "onProductPackagesQueryComplete");
        String objectId = params.getJSONArray("productPackages").getJSONObject(0).getString("objectId");

        int before = VirtualStore.getPurchaseRequests().size();
        // Purchases by package objectId and by plain package id are both recorded by id, in call
        // order: gems, then coins.
        VirtualStoreBridge.purchaseWithProductPackage(objectId);
        VirtualStoreBridge.purchaseWithPackageId("coins");
        List<String> purchases = VirtualStore.getPurchaseRequests();
        assertEquals("[gems, coins]", purchases.subList(before, purchases.size()).toString());
    }

    @Test
    public void subscriptionCheckAndRestoreReportTheActiveSubscriptions() throws Exception {
        VirtualStoreBridge.checkSubscriptions();
        // With no active subscription the check reports an empty productPackages array.
        assertEquals("[]", lastMessage("SubscriptionHandler", "onSubscriptionCheckComplete")
                .getJSONArray("productPackages").toString());

        VirtualStore.setActiveSubscriptionForTest("gems");
        // restore reports through the same onSubscriptionCheckComplete method, now listing gems.
        VirtualStoreBridge.restore();
        assertEquals("gems", lastMessage("SubscriptionHandler", "onSubscriptionCheckComplete")
                .getJSONArray("productPackages").getJSONObject(0).getString("id"));
    }

    @Test
    public void unknownIdsAndInvalidListsComeBackAsFailuresOrEmptyQueries() throws Exception {
        // One unknown id fails the whole products query, with a message naming that id; the
        // packages query fails the same way.
        VirtualStoreBridge.queryProducts("[\"coins\",\"gold\"]");
        assertEquals("Unknown product id: gold", lastMessage("StoreHandler", "onProductsQueryFail")
                .getJSONObject("virtualStoreException").getString("message"));
        VirtualStoreBridge.queryProductPackages("[\"gold\"]");
        lastMessage("StoreHandler", "onProductPackagesQueryFail");

        // A string that is not a JSON array completes as an empty query rather than a failure.
        VirtualStoreBridge.queryProducts("coins");
        assertEquals(0, lastMessage("StoreHandler", "onProductsQueryComplete").getJSONArray("products").length());
    }

    @Test
    public void unknownOrWrongTypeObjectIdsGiveNoPriceAndNoPurchase() throws Exception {
        VirtualStoreBridge.queryProducts("[\"coins\"]");
        String productId = lastMessage("StoreHandler", "onProductsQueryComplete")
                .getJSONArray("products").getJSONObject(0).getString("objectId");
        VirtualStoreBridge.queryProductPackages("[\"coins\"]");
        String packageId = lastMessage("StoreHandler", "onProductPackagesQueryComplete")
                .getJSONArray("productPackages").getJSONObject(0).getString("objectId");

        assertNull(VirtualStoreBridge.AppStoreInfo.getPriceWithCurrency("no-such-id"));
        // A package's objectId gives no price, just like an unknown id.
        assertNull(VirtualStoreBridge.AppStoreInfo.getPriceWithCurrency(packageId));
        int before = VirtualStore.getPurchaseRequests().size();
        VirtualStoreBridge.purchaseWithProductPackage(productId);
        VirtualStoreBridge.purchaseWithProductPackage("no-such-id");
        List<String> purchases = VirtualStore.getPurchaseRequests();
        // A product objectId and an unknown id passed as packages add just one purchase entry
        // between them, and it is null.
        assertEquals("[null]", purchases.subList(before, purchases.size()).toString());
    }
}
