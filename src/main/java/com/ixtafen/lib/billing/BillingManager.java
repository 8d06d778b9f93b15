/*
 * Static entry point for in-app billing that sends product, purchase and history queries, purchase
 * launches, consumption and acknowledgement to one shared BillingCore. A built-in listener,
 * registered when the class loads, inspects purchase results. When autoConsume or autoAcknowledge
 * is on, it consumes consumable products or acknowledges the others, and retries failed calls up
 * to three times using counters shared across all tokens. initializeWithCallback starts the core
 * and registers a status panel and a log switch with the console, and the status panel reports the
 * same auto flags.
 */
package com.ixtafen.lib.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.lib.billing.core.listener.BillingEasyNotifier;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.billing.core.utils.BillingEasyLog;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.detect.SdkDetector;
import com.ixtafen.lib.event.EventManager;

import java.util.List;

public class BillingManager {

    /**
     * Every static method goes through this single instance.
     */
    private static final BillingCore core = new BillingCore();
    /**
     * Public and mutable, and read by the internal listener at each callback, so a change applies
     * from the next purchase batch it handles.
     */
    public static boolean autoConsume = false;
    public static boolean autoAcknowledge = false;
    /**
     * Retry counters for failed automatic consume and acknowledge calls. They are shared by all
     * tokens and reset to zero whenever a purchase batch is handled with an auto flag on.
     */
    private static int consumeRetries = 0;
    private static int acknowledgeRetries = 0;

    // 注册内部监听器，负责自动消耗与自动确认
    static {
        // Runs once at class load, so the auto-consume logic is attached to the core before any
        // initialize call; a later setListener call goes to the same core.
        core.setListener(new BillingEventListener());
    }

    @SuppressWarnings("unused")
    public static void initialize(Activity activity) {
        initializeWithCallback(activity, null);
    }

    public static void setAutoConsume(boolean autoConsume) {
        BillingManager.autoConsume = autoConsume;
    }

    @SuppressWarnings("unused")
    public static void setAutoAcknowledge(boolean autoAcknowledge) {
        BillingManager.autoAcknowledge = autoAcknowledge;
    }

    /**
     * Starts the core with the given callback, which is null when called through initialize, then
     * registers the console status and the log switch.
     */
    public static void initializeWithCallback(Activity activity, EasyCallBack<Boolean> callback) {
        BillingManager.core.init(activity, callback);
        IxtafenConsole.registerService("billing", new BillingServiceStatus());
        IxtafenConsole.registerSwitch("内购日志", new SwitchCallback() {
            @Override
            public boolean onGet() {
                // The switch reads its state from the local config; onChange writes the new value
                // into the same config object and then calls saveToAdmin.
                return IxtafenSdk2.getLocalConfig().getLogCatConfig().isBillingLogEnabled();
            }

            @Override
            public void onChange(boolean b) {
                SdkLocalConfig localConfig = IxtafenSdk2.getLocalConfig();
                localConfig.getLogCatConfig().setBillingLog(b);
                localConfig.saveToAdmin();
            }
        });
    }

    private static class BillingServiceStatus implements ServiceImp {

        @NonNull
        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus status = new ServiceStatus();
            status.setName("内购服务");
            // Checks run in order: billing not enabled in the plugin config gives state 0, a
            // failed package detection gives state 2, and otherwise the content shows both auto
            // flags.
            if (!IxtafenSdk2.getLocalConfig().getPluginConfig().isBilling()) {
                status.setContent("未接入");
                status.setState(0);
            } else if (!SdkDetector.hasPrivacyAndBilling()) {
                status.setContent("未导入包");
                status.setState(2);
            } else {
                status.setContent((autoConsume ? "自动消耗(开启)" : "自动消耗(关闭)") + "   " + (autoAcknowledge ? "自动确认(开启)" : "自动确认(关闭)"));
                // If either flag is off, the state is 4 with a tip asking to confirm that consume
                // and acknowledge were done manually; both flags on gives state 1.
                if (!autoConsume || !autoAcknowledge) {
                    status.setState(4);
                    status.setTip("请同开发确认并测试已经做了确认购买与消耗操作");
                } else {
                    status.setState(1);
                }
            }
            return status;
        }
    }

    public static void queryProductDetails(@ProductType String productType,
                                           @Nullable EasyCallBack<List<ProductInfo>> callBack) {
        core.queryProductDetails(productType, callBack);
    }

    public static void queryPurchases(@NonNull @ProductType String productType,
                                      @Nullable EasyCallBack<List<PurchaseInfo>> callBack) {
        core.queryPurchases(productType, callBack);
    }

    public static void queryPurchaseHistory(@NonNull @ProductType String productType,
                                            @Nullable EasyCallBack<List<PurchaseHistoryInfo>> callBack) {
        core.queryPurchaseHistory(productType, callBack);
    }

    public static void launchPurchase(Activity activity, @NonNull String productId, @Nullable EasyCallBack<List<PurchaseInfo>> callBack) {
        // A pay_start item event carrying the product id is logged before the purchase flow
        // starts, and only when automatic events are detected.
        if (SdkDetector.hasAutoEvent()) {
            EventManager.logItemEvent("pay_start", productId, null);
        }
        core.launchPurchase(activity, productId, callBack);
    }

    public static void setListener(BillingEasyListener listener) {
        core.setListener(listener);
    }

    public static void addProducts(@NonNull @ProductType String type, @NonNull String... productId) {
        for (String s : productId) {
            // An empty id is only logged; the loop still creates and adds a config for it.
            if (s.isEmpty()) {
                try {
                    throw new Exception("productCode不能为空");
                } catch (Exception e) {
                    e.printStackTrace();
                    BillingEasyLog.e(e.getMessage());
                }
            }
            // Each id becomes its own ProductConfig carrying the shared type.
            ProductConfig productConfig = new ProductConfig();
            productConfig.setCode(s);
            productConfig.setType(type);
            core.addProduct(productConfig);
        }
    }

    public static void consumePurchase(@NonNull String purchaseToken) {
        // Uses a null callback; the auto-consume logic and its retries call this overload.
        core.consume(purchaseToken, null);
    }

    public static void consumePurchase(@NonNull String purchaseToken, @Nullable EasyCallBack<String> callBack) {
        core.consume(purchaseToken, callBack);
    }

    public static void acknowledge(@NonNull String purchaseToken) {
        // Auto-acknowledge and its retries also use this method, always with a null callback.
        core.acknowledge(purchaseToken, null);
    }

    private static void resetCounters() {
        consumeRetries = 0;
        acknowledgeRetries = 0;
    }

    /**
     * 内部使用的重置重试计数器的方法。
     * 该方法在适当的时机被调用以重置consume和acknowledge的重试次数。
     */
    static void resetRetryCounters() {
        // Package-private so other classes in this package can reset both counters.
        resetCounters();
    }

    /**
     * 监听器来处理购买的确认和消耗。
     * 这个类实现了BillingEasyListener接口，以响应特定的事件，如购买结果的接收和结果的确认。
     */
    private static class BillingEventListener implements BillingEasyListener {

        /**
         * 处理获取到的购买信息列表。
         * 如果启用了自动消耗或确认，此方法将根据条件自动执行相应操作。
         * @param result 操作结果，包括成功、错误原因等信息。
         * @param purchases 购买信息列表。
         */
        private void handlePurchases(BillingEasyResult result, List<PurchaseInfo> purchases) {
            // Acts only when an auto flag is on and the result is a success or an already-owned
            // error; any other failure leaves the purchases untouched.
            if ((BillingManager.autoConsume || BillingManager.autoAcknowledge) && (result.isSuccess || result.isErrorOwned)) {
                // The reset happens before each batch, so the three-retry limit applies per batch
                // rather than for the life of the process.
                BillingManager.resetRetryCounters();
                for (PurchaseInfo purchaseInfo : purchases) {
                    // Invalid purchases are skipped. Consumable products are consumed only when
                    // autoConsume is on and are never auto-acknowledged, even when autoConsume is
                    // off. Other products are acknowledged only if the purchase is not yet
                    // acknowledged.
                    if (purchaseInfo.isValid()) {
                        for (ProductConfig productConfig : purchaseInfo.getProductList()) {
                            if (productConfig.canConsume()) {
                                if (autoConsume) {
                                    consumePurchase(purchaseInfo.getPurchaseToken());
                                }
                            } else if (!purchaseInfo.isAcknowledged() && autoAcknowledge) {
                                acknowledge(purchaseInfo.getPurchaseToken());
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onPurchases(@NonNull BillingEasyResult result, @NonNull List<PurchaseInfo> purchases) {
            handlePurchases(result, purchases);
        }

        /**
         * 处理购买确认的回调。
         * 如果购买未被成功确认，且启用了自动确认，则尝试重新确认购买，最多3次。
         * @param result 操作结果。
         * @param purchaseToken 购买的唯一标识。
         */
        @Override
        public void onAcknowledge(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
            // Successes and not-owned errors are never retried. Example: starting at 0, three
            // failures raise the counter to 1, 2 and 3, each followed by a retry; the fourth
            // failure stops, giving four attempts in all unless a new batch resets the counter.
            if (!result.isSuccess && result.state != BillingEasyResult.State.ERROR_NOT_OWNED && autoAcknowledge && acknowledgeRetries < 3) {
                acknowledgeRetries++;
                acknowledge(purchaseToken);
            }
        }

        /**
         * 处理购买消耗的回调。
         * 如果购买未被成功消耗，且启用了自动消耗，则尝试重新消耗购买，最多3次。
         * @param result 操作结果。
         * @param purchaseToken 购买的唯一标识。
         */
        @Override
        public void onConsume(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
            // Follows the same rule as onAcknowledge, using its own consumeRetries counter and the
            // autoConsume flag.
            if (!result.isSuccess && result.state != BillingEasyResult.State.ERROR_NOT_OWNED && autoConsume && consumeRetries < 3) {
                consumeRetries++;
                consumePurchase(purchaseToken);
            }
        }

        @Override
        public void onQueryOrder(@NonNull BillingEasyResult result, @NonNull @ProductType String productType,
                                 @NonNull List<PurchaseInfo> purchases) {
            // Purchase query results go through the same auto-consume and acknowledge path as new
            // purchases.
            handlePurchases(result, purchases);
        }

        @Override
        public void onConnection(BillingEasyResult billingResult) {
            // Connection, disconnection, history and product callbacks are not handled here; each
            // is passed to BillingEasyNotifier together with this listener.
            BillingEasyNotifier.notifySetupFinished(this, billingResult);
        }

        @Override
        public void onDisconnected() {
            BillingEasyNotifier.notifyBillingServiceDisconnected(this);
        }

        @Override
        public void onQueryOrderHistory(BillingEasyResult result, String productType, List purchases) {
            BillingEasyNotifier.notifyPurchaseHistoryQueried(this, result, productType, purchases);
        }

        @Override
        public void onQueryProduct(BillingEasyResult result, List products) {
            BillingEasyNotifier.notifySkuDetailsQueried(this, result, products);
        }
    }
}
