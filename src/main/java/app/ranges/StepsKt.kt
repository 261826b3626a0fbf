/*
 * Rejects a non-positive step by throwing, quoting the offending value.
 */
package app.ranges

fun checkStep(isPositive: Boolean, step: Number) {
    if (!isPositive) throw IllegalArgumentException("Step must be positive, was: $step.")
}
