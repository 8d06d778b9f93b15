/*
 * Checks the static BillingManager facade. Each test clears TestStore, registers gem as a
 * consumable and vip as a subscription, and connects with a fresh activity, recording the
 * readiness flag. Tests then query product details or owned purchases and drain the main looper,
 * checking the console service registration and whether the auto-consume and auto-acknowledge
 * switches acted on what the store owns.
 */
package com.ixtafen.lib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.TestStore;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.console.IxtafenConsole;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private final List<Object> answers = new ArrayList<>();

    @Before
    public void registerAndConnect() {
        TestStore.clear();
        // Products are registered before the connection starts.
        BillingManager.addProducts("inapp-consumable", "gem");
        BillingManager.addProducts("subs", "vip");
        BillingManager.initializeWithCallback(Robolectric.buildActivity(Activity.class).setup().get(),
                (result, ready) -> answers.add(ready));
    }

    @Test
    public void connectsRegistersItsConsoleServiceAndQueriesTheRegisteredProducts() {
        // The callback adds each returned code after the readiness flag, giving "[true, gem]".
        BillingManager.queryProductDetails("inapp-consumable", (result, products) -> {
            for (ProductInfo product : products) answers.add(product.getCode());
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true, gem]", answers.toString());
        assertTrue(IxtafenConsole.getAllSystemService().containsKey("billing"));
    }

    private void queryBoth() throws Exception {
        TestStore.own("inapp", "t1", "gem");
        TestStore.own("subs", "t2", "vip");
        // A null callback is passed: the effects are read back from the store instead of from an
        // answer.
        BillingManager.queryPurchases("inapp-consumable", null);
        BillingManager.queryPurchases("subs", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownedPurchasesAreConsumedOrAcknowledgedAutomatically() throws Exception {
        // Both switches are static settings shared by every test in the process, so each test sets
        // both explicitly.
        BillingManager.setAutoConsume(true);
        BillingManager.setAutoAcknowledge(true);
        queryBoth();
        // With both on, the consumable t1 is gone from the store and the subscription t2 is
        // acknowledged.
        assertNull(TestStore.find("t1"));
        assertTrue(TestStore.find("t2").isAcknowledged());
    }

    @Test
    public void withoutAutoStepsOwnedPurchasesStayAsTheyAre() throws Exception {
        BillingManager.setAutoConsume(false);
        BillingManager.setAutoAcknowledge(false);
        queryBoth();
        assertNotNull(TestStore.find("t1"));
        assertFalse(TestStore.find("t2").isAcknowledged());
    }
}
