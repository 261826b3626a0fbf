package app.ranges

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val end = last
    /**
     * When the progression is empty, next is set to end, so the first nextInt throws.
     */
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    private var next = if (hasNext) first else end

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        // Stops on reaching end instead of stepping past it, so next never overflows near
        // Int.MAX_VALUE; last must lie on the step grid from first.
        if (value == end) {
            if (!hasNext) throw java.util.NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}
