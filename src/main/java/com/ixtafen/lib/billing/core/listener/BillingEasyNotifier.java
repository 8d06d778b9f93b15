/*
 * Provides static notification hooks, one per listener event, and every body is empty, so calling
 * any of them has no effect on the listener or on the values passed in.
 */
package com.ixtafen.lib.billing.core.listener;

import androidx.annotation.NonNull;

import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;

import java.util.List;

/**
 * No-op hooks for {@link BillingEasyListener} events.
 */
public final class BillingEasyNotifier {

  /**
   * Takes only the listener, with no result. The body is empty, so a null listener causes no
   * error.
   */
  public static void notifyBillingServiceDisconnected(BillingEasyListener listener) {}

  /**
   * The products list has no nullness annotation, and nothing here reads it, so null passes
   * without error.
   */
  public static void notifyProductsQueried(@NonNull BillingEasyListener listener,
      @NonNull BillingEasyResult billingEasyResult, List products) {}

  public static void notifySetupFinished(@NonNull BillingEasyListener listener,
      BillingEasyResult billingEasyResult) {}

  /**
   * Takes the product type as its own string next to the result, and the body does not read
   * either.
   */
  public static void notifyPurchasesQueried(@NonNull BillingEasyListener listener,
      @ProductType BillingEasyResult billingEasyResult, @NonNull String productType,
      List purchases) {}

  public static void notifyPurchaseHistoryQueried(@NonNull BillingEasyListener listener,
      @ProductType BillingEasyResult billingEasyResult, @NonNull String productType,
      List purchaseHistory) {}

  public static void notifySkuDetailsQueried(@NonNull BillingEasyListener listener,
      @NonNull BillingEasyResult billingEasyResult, List skuDetails) {}

  /**
   * Has the same shape as the acknowledge hook, a result plus the purchase token, and the token is
   * never read here.
   */
  public static void notifyPurchaseConsumed(@NonNull BillingEasyListener listener,
      @NonNull BillingEasyResult billingEasyResult, String purchaseToken) {}

  public static void notifyPurchaseAcknowledged(@NonNull BillingEasyListener listener,
      @NonNull BillingEasyResult billingEasyResult, String purchaseToken) {}
}
