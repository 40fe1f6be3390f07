/*
 * Every name is a compile-time constant, and several are aliases: the registry and adapter names
 * resolve to the same registrar class and receivers field, and the view name to the receiver
 * class.
 */
package io.bidmachine.analytics.internal.impression

/**
 * The names that the tracker's reflection looks up in the mediation SDK, and the impression keys
 * and words that it compares. Ad-type and precision words are upper case, as the tracker
 * upper-cases what it compares.
 */
internal object StringRegistry {

    /**
     * Every class name and the action are built on this prefix, so changing it moves them all
     * together.
     */
    private const val SDK_PACKAGE = "com.example.mediation"

    const val receiverClassName = "$SDK_PACKAGE.Receiver"
    const val primaryClassName = "$SDK_PACKAGE.IntentReceiver"
    const val registrarClassName = "$SDK_PACKAGE.ReceiverRegistry"
    const val registerMethodName = "register"
    const val registryClassName = registrarClassName
    const val registryFieldName = "receivers"
    const val viewClassName = receiverClassName
    const val adapterClassName = registrarClassName
    const val adapterFieldName = registryFieldName
    const val serviceClassName = "$SDK_PACKAGE.ImpressionService"
    const val accessorMethodName = "getInstance"
    const val attachMethodName = "attach"
    const val detachMethodName = "detach"
    const val emptyValueKey = "getName"
    const val isReadyMethodName = "isReady"
    const val receiveMethodName = "onReceive"
    /**
     * Impressions are sent and receivers registered under this action, as the tests do through
     * ImpressionService and ReceiverRegistry.
     */
    const val intentActionKey = "$SDK_PACKAGE.IMPRESSION"

    /**
     * These hold method names rather than values.
     */
    const val getContent = "getAction"
    const val getExtras = "getExtras"
    /**
     * A java.lang.reflect.Proxy handler is also called for these Object methods, so their names
     * sit beside the receive method's.
     */
    const val equalsMethodName = "equals"
    const val hashCodeMethodName = "hashCode"
    const val toStringMethodName = "toString"

    /**
     * Keys of the impression map; the tests fill only price, currency, ad_type and precision.
     */
    const val sourceKey = "source"
    const val impressionIdKey = "impression_id"
    const val timestampKey = "timestamp"
    const val networkNameKey = "network_name"
    const val revenueKey = "revenue"
    const val priceKey = "price"
    const val currencyKey = "currency"
    const val adTypeKey = "ad_type"
    const val placementKey = "placement"
    const val networkKey = "network"
    const val creativeKey = "creative_id"
    const val sessionKey = "session_id"
    const val precisionKey = "precision"

    /**
     * Ad-type words, grouped by name towards AdFormat's four values; the tests send
     * rewarded_video, which upper-cases to REWARDED_VIDEO and gives REWARDED.
     */
    const val bannerKey = "BANNER"
    const val bannerSecondKey = "MREC"
    const val bannerAltKey = "LEADERBOARD"
    const val interstitialKey = "INTERSTITIAL"
    const val interstitialAltKey = "FULLSCREEN"
    const val rewardedKey = "REWARDED"
    const val rewardedAltKey = "REWARDED_VIDEO"
    const val rewardedThirdKey = "REWARDED_INTERSTITIAL"
    const val nativeKey = "NATIVE"

    /**
     * Two words each for the two precisions; the tests' exact gives PRECISE.
     */
    const val preciseKeyA = "PRECISE"
    const val preciseKeyB = "EXACT"
    const val estimatedKeyA = "ESTIMATED"
    const val estimatedKeyB = "PUBLISHER_DEFINED"
}
