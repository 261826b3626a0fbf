/*
 * Range helpers: checking a float against an Int range by its floor and ceiling, and re-stepping a
 * progression.
 */
package app.ranges

public fun ClosedRange<Int>.containsFloat(value: Float): Boolean =
        listOf(kotlin.math.floor(value), kotlin.math.ceil(value)).all { it.toIntOrNull()?.let { bound -> contains(bound) } ?: false }

public infix fun IntProgression.step(step: Int): IntProgression {
    checkStep(step > 0, step)
    // Keeps the receiver's direction: a descending progression gets the negated step.
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}

fun Float.toIntOrNull(): Int? = if (this in Int.MIN_VALUE.toFloat()..Int.MAX_VALUE.toFloat()) toInt() else null
