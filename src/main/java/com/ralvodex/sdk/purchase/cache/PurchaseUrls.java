/*
 * Holds process-wide purchase settings: identity fields for the app, user and device, plus
 * endpoint strings for consumption, purchase, subscription, subscription display and delivery
 * status.
 */
package com.ralvodex.sdk.purchase.cache;

public class PurchaseUrls {
    /**
     * Every field is public, static and non-final, so any code can reassign it and the change is
     * seen by the whole process.
     */
    public static String sdkVersion ="1" ;
    /**
     * appId through countryCode hold null until assigned.
     */
    public static String appId;
    public static String appKey;
    public static String userId;
    public static String deviceId;
    public static String packageName;
    public static String channel;
    public static String countryCode;
    public static String consumptionUrl = "https://iap.purchase-backend.example/api/purchase/google/consumption" ;
    /**
     * The three Legacy fields repeat the purchase, subscribe and delivery status paths of the
     * fields below on a different host.
     */
    public static String purchaseUrlLegacy = "http://203.0.113.10/api/purchase/google" ;
    public static String subscribeUrlLegacy = "http://203.0.113.10/api/subscribe/google" ;
    public static String deliveryStatusUrlLegacy = "http://203.0.113.10/api/purchase/deliveryStatus" ;
    public static String subscriptionShowUrl = "https://iap.purchase-backend.example/api/subscribe/google/show" ;
    public static String purchaseUrl = "https://iap.purchase-backend.example/api/purchase/google" ;
    public static String subscribeUrl = "https://iap.purchase-backend.example/api/subscribe/google" ;
    public static String deliveryStatusUrl = "https://iap.purchase-backend.example/api/purchase/deliveryStatus" ;
}
