/*
 * Three density levels, each mapped by StatMetrics.of to one dimension set.
 */
package kr.belrodex.speedometer.ui.components

enum class StatsDensity {
    REGULAR,
    COMPACT,
    TIGHT,
}
