/*
 * Finds the last value an integer progression actually reaches from start toward end; a zero step
 * throws.
 */
package app.math

private fun Int.mod(other: Int): Int {
    val result = this % other
    return if (result >= 0) result else result + other
}

private fun differenceModulo(a: Int, b: Int, c: Int): Int {
    return (a.mod(c) - b.mod(c)).mod(c)
}

internal fun getProgressionLast(start: Int, end: Int, step: Int): Int {
    return when {
        // Example: start 0, end 10, step 3 gives 10 minus 1, so 9.
        step > 0 -> end - differenceModulo(end, start, step)
        step < 0 -> end + differenceModulo(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }
}
