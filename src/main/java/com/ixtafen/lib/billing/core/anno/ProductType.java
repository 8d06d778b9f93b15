package com.ixtafen.lib.billing.core.anno;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The kinds of product that can be registered and queried. Consumable products are consumed after a
 * purchase, the others are acknowledged.
 */
@StringDef({ProductType.TYPE_INAPP_CONSUMABLE, ProductType.TYPE_INAPP_NON_CONSUMABLE, ProductType.TYPE_SUBS})
@Retention(RetentionPolicy.SOURCE)
public @interface ProductType {
    String TYPE_INAPP_CONSUMABLE = "inapp-consumable";
    String TYPE_INAPP_NON_CONSUMABLE = "inapp-non-consumable";
    String TYPE_SUBS = "subs";
}
