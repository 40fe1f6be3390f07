/*
 * The four formats an impression's ad type can map to; null marks no match.
 */
package io.bidmachine.analytics.internal.model

internal enum class AdFormat { BANNER, INTERSTITIAL, REWARDED, NATIVE }
