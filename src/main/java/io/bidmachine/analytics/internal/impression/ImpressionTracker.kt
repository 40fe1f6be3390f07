/*
 * Captures impression payloads delivered through an intent-action receiver registry that is
 * reached by reflection, and turns them into revenue records for the base tracker. configure
 * builds one ImpressionProxyHandler, registers its dynamic proxy for the intent action, moves it
 * to the head of that action's registry list, then sets this tracker as its listener. start and
 * stop switch the handler's enabled flag and attach or detach the EmptyProxyHandler proxy on a
 * service taken from the context. Payloads whose content matches the action have their Bundle
 * extras turned into a map, which parseImpression and parseAdFormat read through the lazily
 * resolved names in Keys.
 */
package io.bidmachine.analytics.internal.impression

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import io.bidmachine.analytics.internal.util.DataConverter
import io.bidmachine.analytics.internal.util.NumberParser
import io.bidmachine.analytics.internal.core.ClockProvider
import io.bidmachine.analytics.internal.model.AdFormat
import io.bidmachine.analytics.internal.model.MonitorEvent
import io.bidmachine.analytics.internal.model.Precision
import io.bidmachine.analytics.internal.callback.ImpressionListener
import io.bidmachine.analytics.internal.event.EventModel
import io.bidmachine.analytics.internal.tracker.BaseImpressionTracker
import java.lang.reflect.Field
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reflection reaches non-public classes and members, hence the lint suppression; every class and
 * member name comes from StringRegistry and is resolved on first use.
 */
@SuppressLint("PrivateApi")
internal class ImpressionTracker(
    private val timeSource: ClockProvider,
) : BaseImpressionTracker(timeSource) {

    /**
     * Value returned by sourceName; the monitor events below use the same literal directly.
     */
    private val sourceId = "mimp"

    /**
     * Set once by attachProxies and null before configure runs, so an earlier start or stop
     * toggles nothing here but still attaches or detaches the fallback observer.
     */
    private var proxyHandler: ImpressionProxyHandler? = null
    /**
     * Lets only the first configure call register a receiver; later calls just set the listener
     * again.
     */
    private val started = AtomicBoolean(false)
    private val fallbackHandler = lazy { EmptyProxyHandler() }

    /**
     * Answers calls on a proxy of secondaryClass with fixed values: an empty string for
     * emptyValueKey, null for isReadyMethodName and any unlisted method, and identity-based
     * equals, hashCode and toString so the proxy acts consistently inside collections.
     */
    class EmptyProxyHandler : InvocationHandler {

        private val proxyLazy = lazy {
            Proxy.newProxyInstance(
                ReflectionHelper.secondaryClass.classLoader,
                arrayOf(ReflectionHelper.secondaryClass),
                this
            )
        }
        private val proxy: Any by proxyLazy

        override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
            return when (method.name) {
                Keys.emptyValueKey -> ""
                Keys.isReadyMethodName -> null
                Keys.equalsMethodName -> proxy === args?.get(0)
                Keys.hashCodeMethodName -> System.identityHashCode(proxy)
                Keys.toStringMethodName -> System.identityHashCode(proxy).toString()
                else -> null
            }
        }

        /**
         * Returns the same proxy on every call because proxyLazy builds it once; stop relies on
         * this to detach exactly what start attached.
         */
        fun getProxyInstance(): Any = proxy
    }

    private fun getFallbackHandler(): EmptyProxyHandler = fallbackHandler.value

    /**
     * compareAndSet changes started from false to true for exactly one caller, and every other
     * call returns at once. Registration comes before moveToFront because the proxy must already
     * be in the action's list to be found. If registerReceiver throws, started stays true and
     * proxyHandler stays null.
     */
    private fun attachProxies() {
        if (started.compareAndSet(false, true).not()) return

        val handler = ImpressionProxyHandler(Keys.intentActionKey)
        ReflectionHelper.registerReceiver(handler.getProxyInstance(), Keys.intentActionKey)
        ReflectionHelper.moveToFront(handler.getProxyInstance(), Keys.intentActionKey)
        // Assigned after both calls, so setListener in the same configure call finds the handler.
        proxyHandler = handler
    }

    /**
     * Backs a proxy of primaryClass that is handed to the receiver registry; the registry's
     * receive call reaches invoke, which passes payloads on to the listener only while enabled.
     */
    class ImpressionProxyHandler(
        private val action: String,
    ) : InvocationHandler {

        /**
         * Volatile so that writes from start, stop and configure become visible to whichever
         * thread runs invoke.
         */
        @Volatile
        private var enabled = false
        @Volatile
        private var listener: ImpressionListener? = null

        private val proxyLazy = lazy {
            Proxy.newProxyInstance(
                ReflectionHelper.primaryClass.classLoader,
                arrayOf(ReflectionHelper.primaryClass),
                this
            )
        }
        private val proxy: Any by proxyLazy

        /**
         * Holds the two getter Methods by name, looked up on the class of the first payload that
         * arrives; later payloads reuse them.
         */
        private val methodCache = mutableMapOf<String, Method>()

        override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {

            return when (method.name) {
                Keys.equalsMethodName -> proxy === args?.getOrNull(0)
                Keys.hashCodeMethodName -> System.identityHashCode(proxy)
                Keys.toStringMethodName -> System.identityHashCode(proxy).toString()
                // The first argument is the payload; it is dropped when it is null or the handler
                // is disabled. This call returns null, as every unlisted method does.
                Keys.receiveMethodName -> {
                    val impressionData = args?.get(0)
                    if (enabled && impressionData != null) notifyListener(impressionData)
                    null
                }
                else -> null
            }
        }

        fun getProxyInstance(): Any = proxy

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        fun setListener(listener: ImpressionListener?) {
            this.listener = listener
        }

        /**
         * Example: content equal to action with a two-entry Bundle gives onImpression with a
         * two-entry map; a null or empty Bundle gives a MONITOR_NO_CONTENT event; an exception
         * thrown while converting or inside onImpression gives MONITOR_BAD_CONTENT carrying its
         * message. Content that differs from action is ignored and no event is sent.
         */
        private fun notifyListener(impressionData: Any) {
            val listener = listener ?: return

            // The outer runCatching absorbs failed lookups and invocations, including a missing
            // getter, so the receive call does not throw back into the registry.
            runCatching {
                val clazz = impressionData.javaClass
                val contentMethod = methodCache.getOrPut(Keys.contentMethodName) {
                    clazz.getMethod(Keys.contentMethodName)
                }
                val extrasMethod = methodCache.getOrPut(Keys.extrasMethodName) {
                    clazz.getMethod(Keys.extrasMethodName)
                }
                // Only payloads whose content string equals the action given to this handler are
                // handled. The tracker passes the intent action key here.
                if ((contentMethod.invoke(impressionData) as? String) == action) {
                    (extrasMethod.invoke(impressionData) as? Bundle)
                        ?.takeIf { !it.isEmpty }
                        ?.let {
                            runCatching { listener.onImpression(DataConverter.toMap(it)) }
                                .onFailure {
                                    listener.onMonitorEvent(MonitorEvent("mimp",
                                                                         MonitorEvent.Type.MONITOR_BAD_CONTENT,
                                                                         DataConverter.toMessage(it)))
                                }
                        }
                        ?: listener.onMonitorEvent(MonitorEvent("mimp", MonitorEvent.Type.MONITOR_NO_CONTENT))
                }
            }
        }
    }

    /**
     * Each reflected class, method and field is resolved once through lazy on first access. If a
     * lookup throws, the caller's access throws too, and lazy tries again on the next access
     * because the initializer never completed.
     */
    object ReflectionHelper {

        private val receiverClassLazy = lazy { Class.forName(StringRegistry.receiverClassName) }
        private val primaryClassLazy = lazy { Class.forName(StringRegistry.primaryClassName) }
        /**
         * A static method taking a receiverClass instance and an IntentFilter; it is made
         * accessible so that a non-public declaration can still be invoked.
         */
        private val registerReceiverMethodLazy = lazy {
            Class.forName(StringRegistry.registrarClassName)
                .getDeclaredMethod(
                    StringRegistry.registerMethodName,
                    getReceiverClass(),
                    IntentFilter::class.java
                )
                .apply { isAccessible = true }
        }
        private val viewClassLazy = lazy { Class.forName(StringRegistry.viewClassName) }
        private val adapterClassLazy = lazy {
            Class.forName(StringRegistry.adapterClassName).getDeclaredField(StringRegistry.adapterFieldName)
                .apply { isAccessible = true }
                .type
        }
        private val serviceClassLazy = lazy { Class.forName(StringRegistry.serviceClassName) }
        private val serviceAccessorLazy = lazy {
            getServiceClass()
                .getDeclaredMethod(StringRegistry.accessorMethodName, Context::class.java)
                .apply { isAccessible = true }
        }
        private val attachMethodLazy = lazy {
            getServiceClass()
                .getDeclaredMethod(StringRegistry.attachMethodName, getReceiverClass(), String::class.java)
                .apply { isAccessible = true }
        }
        private val detachMethodLazy = lazy {
            getServiceClass()
                .getDeclaredMethod(StringRegistry.detachMethodName, getReceiverClass(), String::class.java)
                .apply { isAccessible = true }
        }

        /**
         * A static field read with get(null); moveToFront expects it to hold a map from action
         * string to a mutable list of entries.
         */
        private val registryFieldLazy = lazy {
            Class.forName(StringRegistry.registryClassName)
                .getDeclaredField(StringRegistry.registryFieldName)
                .apply { isAccessible = true }
        }

        private fun getReceiverClass(): Class<*> = receiverClassLazy.value

        private fun getPrimaryClass(): Class<*> = primaryClassLazy.value

        private fun getRegisterReceiverMethod(): Method = registerReceiverMethodLazy.value

        private fun getServiceClass(): Class<*> = serviceClassLazy.value

        private fun getServiceAccessor(): Method = serviceAccessorLazy.value

        private fun getAttachMethod(): Method = attachMethodLazy.value

        private fun getDetachMethod(): Method = detachMethodLazy.value

        private fun getRegistryField(): Field = registryFieldLazy.value

        /**
         * JvmName fixes the getter's JVM name as primaryClass rather than getPrimaryClass.
         */
        @get:JvmName("primaryClass")
        val primaryClass: Class<*>
            get() = getPrimaryClass()

        /**
         * The service class is also the interface that EmptyProxyHandler's proxy implements.
         */
        val secondaryClass: Class<*>
            get() = getServiceClass()

        fun registerReceiver(proxyInstance: Any, actionKey: String) {
            val filter = IntentFilter(actionKey)
            // The null receiver makes this a static method call.
            getRegisterReceiverMethod().invoke(null, proxyInstance, filter)
        }

        /**
         * Wrapped in runCatching, so a missing field, a map of the wrong shape or any reflection
         * error gives a failure Result instead of throwing, and attachProxies ignores that Result.
         * Example: list [a, b, w] where w holds the proxy gives index 2, and after removeAt and
         * add(0) the list is [w, a, b]; index 0 leaves it unchanged and -1 (not found) does
         * nothing.
         */
        fun moveToFront(proxyInstance: Any, actionKey: String) = runCatching {
            val registry = getRegistryField().get(null) as? Map<*, *>
            val list = registry?.get(actionKey) as? MutableList<Any?>
            list?.let {
                // An entry matches when it is the proxy itself or holds the proxy in one of its fields
                val currentIndex = it.indexOfFirst { item ->
                    item === proxyInstance || item!!.javaClass.declaredFields.any { field ->
                        field.isAccessible = true
                        // Compares by identity against every field declared in the entry's own
                        // class, private ones included, so a wrapper around the proxy counts as a
                        // match; superclass fields are not searched.
                        field.get(item) === proxyInstance
                    }
                }
                if (currentIndex > 0) it.add(0, it.removeAt(currentIndex))
            }
        }

        /**
         * Fetches the service from the context through the static accessor on each call, then
         * attaches the observer for the action on that service.
         */
        fun attachObserver(context: Context, observer: Any, action: String) {
            val service = getServiceAccessor().invoke(null, context)
            getAttachMethod().invoke(service, observer, action)
        }

        fun removeObserver(context: Context, observer: Any, action: String) {
            val service = getServiceAccessor().invoke(null, context)
            getDetachMethod().invoke(service, observer, action)
        }
    }

    /**
     * Each name is read from StringRegistry on first access and then kept. Ad-type and precision
     * keys are compared with upper-cased input, so they match only if StringRegistry holds them in
     * upper case.
     */
    companion object Keys {

        val extrasMethodName by lazy { StringRegistry.getExtras }
        val contentMethodName by lazy { StringRegistry.getContent }

        val sourceKey by lazy { StringRegistry.sourceKey }
        val impressionIdKey by lazy { StringRegistry.impressionIdKey }
        val timestampKey by lazy { StringRegistry.timestampKey }
        val networkNameKey by lazy { StringRegistry.networkNameKey }
        val revenueKey by lazy { StringRegistry.revenueKey }
        val priceKey by lazy { StringRegistry.priceKey }
        val currencyKey by lazy { StringRegistry.currencyKey }
        val adTypeKey by lazy { StringRegistry.adTypeKey }
        val placementKey by lazy { StringRegistry.placementKey }
        val networkKey by lazy { StringRegistry.networkKey }
        val creativeKey by lazy { StringRegistry.creativeKey }
        val sessionKey by lazy { StringRegistry.sessionKey }
        val precisionKey by lazy { StringRegistry.precisionKey }

        val bannerKey by lazy { StringRegistry.bannerKey }
        val bannerSecondKey by lazy { StringRegistry.bannerSecondKey }
        val bannerAltKey by lazy { StringRegistry.bannerAltKey }
        val interstitialKey by lazy { StringRegistry.interstitialKey }
        val interstitialAltKey by lazy { StringRegistry.interstitialAltKey }
        val rewardedKey by lazy { StringRegistry.rewardedKey }
        val rewardedAltKey by lazy { StringRegistry.rewardedAltKey }
        val rewardedThirdKey by lazy { StringRegistry.rewardedThirdKey }
        val nativeKey by lazy { StringRegistry.nativeKey }

        val preciseKeyB by lazy { StringRegistry.preciseKeyB }
        val preciseKeyA by lazy { StringRegistry.preciseKeyA }
        val estimatedKeyA by lazy { StringRegistry.estimatedKeyA }
        val estimatedKeyB by lazy { StringRegistry.estimatedKeyB }

        val emptyValueKey by lazy { StringRegistry.emptyValueKey }
        val isReadyMethodName by lazy { StringRegistry.isReadyMethodName }

        val equalsMethodName by lazy { StringRegistry.equalsMethodName }
        val hashCodeMethodName by lazy { StringRegistry.hashCodeMethodName }
        val toStringMethodName by lazy { StringRegistry.toStringMethodName }

        val receiveMethodName by lazy { StringRegistry.receiveMethodName }
        val intentActionKey by lazy { StringRegistry.intentActionKey }
    }

    override fun sourceName(): String = sourceId

    /**
     * super.configure runs first, then the single attach. setListener runs on every call, so a
     * repeated configure keeps the same handler and points its listener at this tracker again.
     */
    override fun configure(networkData: EventModel.EventPayload) {
        super.configure(networkData)
        attachProxies()
        proxyHandler?.setListener(this)
    }

    /**
     * Returns null when the price cannot be parsed as a float or the currency entry is missing, so
     * no record is made for such payloads. The timestamp is the clock time at parsing, not a time
     * carried in the payload.
     */
    override fun parseImpression(impressionData: Map<String, Any?>): BaseImpressionTracker.ImpressionRecord? {
        val revenue = NumberParser.parseFloat(impressionData[Keys.priceKey]) ?: return null
        val currency = impressionData[Keys.currencyKey]?.toString() ?: return null
        return BaseImpressionTracker.ImpressionRecord(
            timestampMs = timeSource.clock().currentTimeMillis(),
            revenue = revenue,
            precision = resolvePrecision(impressionData),
            currency = currency,
        )
    }

    /**
     * Upper-casing with Locale.US keeps the match independent of the device locale, which matters
     * for letters such as the Turkish dotless i; a missing or unknown value gives null.
     */
    override fun parseAdFormat(impressionData: Map<String, Any?>): AdFormat? =
        when (impressionData[Keys.adTypeKey]?.toString()?.uppercase(Locale.US)) {
            Keys.bannerKey, Keys.bannerAltKey, Keys.bannerSecondKey -> AdFormat.BANNER
            Keys.interstitialKey, Keys.interstitialAltKey -> AdFormat.INTERSTITIAL
            Keys.rewardedKey, Keys.rewardedAltKey, Keys.rewardedThirdKey -> AdFormat.REWARDED
            Keys.nativeKey -> AdFormat.NATIVE
            else -> null
        }

    /**
     * Nothing is set up here; registration happens in configure instead.
     */
    override fun prepare(context: Context) {
    }

    /**
     * Forwarding is disabled before the fallback proxy is detached, so payloads that arrive in
     * between are dropped. The receiver stays registered.
     */
    override fun stop(context: Context) {
        proxyHandler?.setEnabled(false)
        ReflectionHelper.removeObserver(context,
                                        getFallbackHandler().getProxyInstance(),
                                        Keys.intentActionKey)
    }

    /**
     * super.start runs first, then forwarding is enabled and the cached fallback proxy is
     * attached, which is the same instance that stop later detaches.
     */
    override fun start(context: Context) {
        super.start(context)
        proxyHandler?.setEnabled(true)
        ReflectionHelper.attachObserver(context,
                                        getFallbackHandler().getProxyInstance(),
                                        Keys.intentActionKey)
    }

    /**
     * Any value other than the two precise keys, including a missing one, maps to ESTIMATED.
     */
    private fun resolvePrecision(impressionData: Map<String, Any?>): Precision = when (impressionData[
        Keys.precisionKey]?.toString()?.uppercase(Locale.US)
    ) {
        Keys.preciseKeyB, Keys.preciseKeyA -> Precision.PRECISE
        Keys.estimatedKeyA, Keys.estimatedKeyB -> Precision.ESTIMATED
        null -> Precision.ESTIMATED
        else -> Precision.ESTIMATED
    }
}
