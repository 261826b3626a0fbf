package app.collections

/**
 * Returns the last valid index for elements in this array.
 */
public val ByteArray.lastIndex: Int
    get() = size - 1
