package app.ranges

/**
 * A range of values of type `T`.
 *
 * @param T the type of the range bounds.
 */
interface ClosedRange<T : Comparable<T>> {
    /**
     * Checks whether the specified [value] belongs to the range.
     */
    public operator fun contains(value: T): Boolean
}
