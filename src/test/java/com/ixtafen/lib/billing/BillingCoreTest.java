/*
 * Exercises BillingCore against TestStore. connect clears the store, installs a Recorder listener,
 * registers a consumable gem and a subscription vip, starts the connection and drains the main
 * looper. Each test then buys, consumes or acknowledges, drains again, and compares two logs:
 * heard, written by the listener, and answers, written by the per-call callbacks. So answers
 * begins with the readiness flag from init and heard with the connection result.
 */
package com.ixtafen.lib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.TestStore;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingCoreTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BillingCore core = new BillingCore();
    /** What the listener heard, one line per answer. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Answers to the per-call callbacks in arrival order, mixing booleans and strings so a whole
     * run compares as one toString.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void connect() {
        // Purchases owned by the store would otherwise carry over from earlier tests.
        TestStore.clear();
        core.setListener(new Recorder());
        // gem is owned in the store as type "inapp" and vip as "subs" in the consume test.
        add("gem", "inapp-consumable");
        add("vip", "subs");
        // The readiness flag lands in answers at index 0 once the looper is drained.
        core.init(activity, (result, ready) -> answers.add(ready));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void add(String code, String type) {
        ProductConfig config = new ProductConfig();
        config.setCode(code);
        config.setType(type);
        core.addProduct(config);
    }

    @Test
    public void purchaseFlowLooksUpTheProductAndItsEndReachesCallerAndListener() {
        // The listener first hears the product lookup, one product at heard index 1, then the
        // purchase result at index 2, which must equal the caller's string since both use the same
        // format.
        core.launchPurchase(activity, "gem", (result, purchases) -> answers.add("purchases " + result.state + " " + purchases.size()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("products SUCCESS 1", heard.get(1));
        assertEquals(heard.get(2), answers.get(1));
    }

    @Test
    public void unregisteredProductIsNotSold() {
        // coins was never added, so no lookup is heard and the purchase ends at once: the caller
        // gets false and the listener an ERROR with no purchases.
        core.launchPurchase(activity, "coins", (result, purchases) -> answers.add(result.isSuccess));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true, false]", answers.toString());
        assertEquals("[connection SUCCESS, purchases ERROR 0]", heard.toString());
    }

    @Test
    public void consumeAndAcknowledgeReachTheStoreAndAnswerCallerAndListener() throws Exception {
        TestStore.own("inapp", "t1", "gem");
        TestStore.own("subs", "t2", "vip");
        // Both requests are queued before one idle, and their results arrive in call order in both
        // logs.
        core.consume("t1", (result, token) -> answers.add(token + " " + result.state));
        core.acknowledge("t2", (result, token) -> answers.add(token + " " + result.state));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true, t1 SUCCESS, t2 SUCCESS]", answers.toString());
        assertEquals("[connection SUCCESS, consume t1 SUCCESS, acknowledge t2 SUCCESS]", heard.toString());
        // Consuming removes t1 from the store, while acknowledging only marks t2.
        assertNull(TestStore.find("t1"));
        assertTrue(TestStore.find("t2").isAcknowledged());
    }

    /**
     * Turns each listener callback into one line in heard; the purchases line has the same format
     * as the purchase test's callback so the two can be compared.
     */
    private class Recorder implements BillingEasyListener {
        @Override
        public void onConnection(BillingEasyResult result) {
            heard.add("connection " + result.state);
        }

        @Override
        public void onDisconnected() {
            heard.add("disconnected");
        }

        @Override
        public void onPurchases(BillingEasyResult result, List<PurchaseInfo> purchases) {
            heard.add("purchases " + result.state + " " + purchases.size());
        }

        @Override
        public void onAcknowledge(BillingEasyResult result, String purchaseToken) {
            heard.add("acknowledge " + purchaseToken + " " + result.state);
        }

        @Override
        public void onConsume(BillingEasyResult result, String purchaseToken) {
            heard.add("consume " + purchaseToken + " " + result.state);
        }

        @Override
        public void onQueryOrder(BillingEasyResult result, String productType, List<PurchaseInfo> purchases) {
            heard.add("orders " + result.state + " " + purchases.size());
        }

        @Override
        public void onQueryOrderHistory(BillingEasyResult result, String productType, List<PurchaseHistoryInfo> purchases) {
            heard.add("history " + result.state + " " + purchases.size());
        }

        @Override
        public void onQueryProduct(BillingEasyResult result, List<ProductInfo> products) {
            heard.add("products " + result.state + " " + products.size());
        }
    }
}
