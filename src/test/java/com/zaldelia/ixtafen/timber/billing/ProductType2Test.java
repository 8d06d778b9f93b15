/*
 * Checks that ProductType2 maps product type 1 to "subs" and product type 3 to "inapp-consumable".
 */
package com.zaldelia.ixtafen.timber.billing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProductType2Test {

    @Test
    public void typeOneIsSubscriptionOtherTypesAreConsumable() {
        assertEquals("subs", ProductType2.INSTANCE.getProductType(1));
        assertEquals("inapp-consumable", ProductType2.INSTANCE.getProductType(3));
    }
}
