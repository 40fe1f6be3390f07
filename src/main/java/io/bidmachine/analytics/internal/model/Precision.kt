/*
 * Whether reported revenue is exact or an estimate.
 */
package io.bidmachine.analytics.internal.model

internal enum class Precision { PRECISE, ESTIMATED }
