/*
 * Finds the k-th smallest value of an int array with randomized quickselect, working on a copy so
 * the caller's array is never reordered. kthSmallest validates and normalizes k, then selectRange
 * repeatedly partitions and narrows to the side that holds index k.
 */
package com.evrovan.util.select;

import java.util.Random;

public class IntSelector {
	 
	/**
	 * k is zero-based. Negative k counts from the end, so for a length of 5, k = -1 becomes 4 and
	 * returns the largest value. Null, empty or out-of-range input throws
	 * IllegalArgumentException.
	 */
	public static int kthSmallest(int[] a, int k) {
        if (a == null || a.length == 0) {
            throw new java.lang.IllegalArgumentException();
        }
 
        if (k < 0) {
            k = a.length + k;
        }
 
        if (k < 0 || k >= a.length) {
            throw new java.lang.IllegalArgumentException();
        }
 
        return selectRange(a.clone(), 0, a.length, k, 0, 0);
    }
 
    
    /**
     * Partition a[i..j]
     *
     * @return {m, k}: the pivot's final index m and the number k of elements equal to the pivot
     */
    private static int[] partition(int[] a, int i, int j) {
        Random rand = new Random();
        int ret[] = new int[2];
 
        // A random pivot is moved to the last slot. Elements below it are then swapped toward the
        // front, and the pivot lands just after them.
        int index = rand.nextInt(j - i) + i;
        int pivot = a[index];
        a[index] = a[j - 1];
        a[j - 1] = pivot;
 
        int m = i - 1;
        int k = 1;
        for (; i < j - 1; i++) {
            if (a[i] < pivot) {
                m += 1;
                int t = a[m];
                a[m] = a[i];
                a[i] = t;
            } else if (a[i] == pivot) {
                k++;
            }
        }
 
        a[j - 1] = a[m + 1];
        a[m + 1] = pivot;
 
        ret[0] = m + 1;
        ret[1] = k;
 
        return ret;
    }
    
    private static int selectRange(int[] a, int n, int i, int k, int l, int h) {
        int[] index = partition(a, n, i);
        int m = index[0];
        // Elements equal to the pivot are counted but not gathered. If k falls between m and m
        // plus the equal count minus one, the answer is still the pivot's value, because exactly m
        // - n values in the range are smaller.
        int k2 = index[0] +index[1] - 1;

        assert (m >= n && m < i);

        // Each recursion keeps index k inside the range and shrinks it by at least the pivot, so
        // it ends.
        if (m > k)
            return selectRange(a, n, m, k, m, m + 1);
        else if (k2 > k) {
            return a[m];
        } else if (m < k)
            return selectRange(a, m + 1, i, k, l, h);
        else
            return a[m];
    }
}
