/*
 * Keeps the SDK's extended user ID providers and routes SDK state, app lifecycle events and
 * directly set IDs to them. Initialization creates the providers once, registers a lifecycle
 * observer, sends SDK_INIT at once, and then applies any direct IDs stored before that point.
 * Later state changes gather signals in a shared set and are debounced on the handler, so
 * providers get them in one batch. When a provider's ID changes, the change goes to the targeting
 * data listener. Reset clears all state so that initialization can run again.
 */
package com.renlarix.sdk.identity

import android.os.Handler
import com.renlarix.sdk.AppLifecycleHelper
import com.renlarix.sdk.RenlaRixTargetingData
import com.renlarix.sdk.Utils
import com.renlarix.sdk.identity.impl.FabrickProvider
import com.renlarix.sdk.identity.impl.LiveRampIdProvider
import com.renlarix.sdk.service.RenlaRixService
import kotlin.reflect.KClass

internal object ExtendedUserIdService : RenlaRixService() {
    val handler: Handler = Utils.getHandler()

    private val providers = mutableListOf<ExtendedUserIdProvider>()

    /**
     * This is one fixed Runnable instance, so removeCallbacks can cancel a pending post of it.
     */
    private val sdkStateChangedDebouceTask = Runnable { callSdkStateChangedOnProviders() }

    /**
     * Holds direct IDs set before initialization, keyed by the requested provider class, until the
     * providers exist or reset clears them.
     */
    private val awaitingDirectUserIdsMap = mutableMapOf<KClass<*>, String>()
    private val awaitingUpdateSignals = mutableSetOf<IdentifierUpdateSignal>()

    private var initialized = false

    override fun initServiceImpl(completeAction: (RenlaRixService, Boolean) -> Unit) {
        // A repeat call reports success without adding the providers again, because initialized
        // stays true until resetImpl.
        if (initialized) {
            completeAction(this, true)
            return
        }

        initialized = true

        val context = AppLifecycleHelper.getGlobalContext()

        // Init different providers
        providers.add(LiveRampIdProvider(context, ::onProviderIdentifierUpdated, "13848"))
        providers.add(FabrickProvider(context, ::onProviderIdentifierUpdated, "2166430447"))
        AppLifecycleHelper.addActivityLifecycleObserver(activityLifecycleObserver)

        // This call skips the debounce, so providers receive SDK_INIT synchronously before
        // completeAction runs.
        handleSdkStateChanged(setOf(IdentifierUpdateSignal.SDK_INIT), false)

        // Values set before initialization are kept until the providers exist
        if (awaitingDirectUserIdsMap.isNotEmpty()) {
            applyAwaitingDirectUserIdValues()
        }

        completeAction(this, true)
    }

    private fun applyAwaitingDirectUserIdValues() {
        providers.forEach {
            // The lookup uses the provider's exact runtime class, so only values stored under that
            // same class are applied and any others are skipped.
            val directId = awaitingDirectUserIdsMap[it::class] ?: return@forEach
            it.directUserIdValue = directId
        }
    }

    //
    // Part that handles lifecycle events
    //
    private val activityLifecycleObserver = object : AppLifecycleHelper.ActivityLifecycleObserver {
        override fun onApplicationInBackground() {
            // Only providers that implement ApplicationLifecycle receive these callbacks.
            providers.filterIsInstance<ApplicationLifecycle>().forEach {
                it.onApplicationInBackground()
            }
        }

        override fun onApplicationInForeground() {
            providers.filterIsInstance<ApplicationLifecycle>().forEach {
                it.onApplicationInForeground()
            }
        }
    }

    //
    // Part that handles basic SDK services interactions
    //
    @JvmStatic
    fun handleSdkStateChanged(signal: IdentifierUpdateSignal) {
        handleSdkStateChanged(setOf(signal))
    }

    @JvmStatic
    fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>) {
        handleSdkStateChanged(signals, true)
    }

    @Suppress("SameParameterValue")
    private fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>, debounce: Boolean = true) {
        // Cancelling the pending run before adding signals merges bursts: if signal A arrives at 0
        // ms and B at 50 ms, one run at 150 ms passes both A and B.
        handler.removeCallbacks(sdkStateChangedDebouceTask)

        awaitingUpdateSignals.addAll(signals)

        if (debounce) {
            handler.postDelayed(sdkStateChangedDebouceTask, 100)
        } else {
            sdkStateChangedDebouceTask.run()
        }
    }

    /**
     * Every provider receives the same accumulated set, which is then emptied so each signal is
     * delivered only once.
     */
    internal fun callSdkStateChangedOnProviders() {
        providers.forEach {
            it.handleSdkStateChanged(awaitingUpdateSignals)
        }

        awaitingUpdateSignals.clear()
    }

    //
    // Part that handles service functions
    //
    @JvmStatic
    fun getIdsAsHttpParams(): Map<String, String> {
        // Only providers whose vendors are enabled contribute parameters.
        return providers.filterWithEnabledVendors().toHttpParams()
    }

    fun <T : ExtendedUserIdProvider> getUserIdValueOrNull(providerClass: KClass<T>): String? {
        return getProviderByClass(providerClass)?.userIdValueOrNull
    }

    /**
     * Returns Unit when the value is stored for later or a provider matches, and returns null
     * after initialization when no provider is an instance of the class. The value is trimmed in
     * both cases.
     */
    fun <T : ExtendedUserIdProvider> setDirectUserIdValue(value: String, providerClass: KClass<T>): Unit? {
        if (!initialized) {
            awaitingDirectUserIdsMap[providerClass] = value.trim()
            return Unit
        }

        return getProviderByClass(providerClass)?.let {
            it.directUserIdValue = value.trim()
        }
    }

    //
    // Part that deals with callbacks
    //
    private fun onProviderIdentifierUpdated(provider: ExtendedUserIdProvider): Unit? =
        RenlaRixTargetingData.userIdListener?.onChanged(
            provider.userIdValueOrNull,
            provider.providerType,
            provider.mode == ExtendedUserIdProviderMode.MANAGED
        )

    /**
     * Matching uses isInstance, so a supertype class returns the first provider of that kind in
     * list order.
     */
    private fun <T : ExtendedUserIdProvider> getProviderByClass(clazz: KClass<T>):
            ExtendedUserIdProvider? = providers.firstOrNull { clazz.isInstance(it) }

    /**
     * Clearing initialized lets the next initServiceImpl build fresh providers.
     */
    override fun resetImpl() {
        initialized = false
        providers.clear()
        awaitingDirectUserIdsMap.clear()
        awaitingUpdateSignals.clear()
    }
}
