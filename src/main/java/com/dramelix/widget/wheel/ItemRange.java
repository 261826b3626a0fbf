/*
 * Describes a contiguous run of item indices by its start and count, with an inclusive end.
 */
package com.dramelix.widget.wheel;

/**
 * Items range
 */
public class ItemRange {

    private int start;
    private int count;

    public ItemRange() {
        this(0, 0);
    }

    public ItemRange(int start, int count) {
        this.start = start;
        this.count = count;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        // The end is inclusive: start 3 with count 4 gives end 6, while count 0 gives start−1 and
        // contains() then matches nothing.
        return getStart() + getCount() - 1;
    }

    public int getCount() {
        return count;
    }

    public boolean contains(int i) {
        return i>=getStart() && i<=getEnd();
    }
}
