package com.evrovan.m.android.t.l.util;

import java.util.Random;

public class AlgorithmUtil {
	/**
	 * 选取数组中第offset项的值（从小到大，offset为负时从末尾倒数）。
	 * 
	 * @param t 输入数组
	 * @param offset 位置
	 * @return 该位置上的值
	 */
	public static int top(int[] t, int offset) {
		if (t == null || t.length == 0) throw new IllegalArgumentException();
		// Negative offsets count from the end: -1 on a length-5 array selects index 4, the largest
		// value.
		if (offset < 0) offset += t.length;
		if (offset < 0 || offset >= t.length) throw new IllegalArgumentException();
		// Works on a copy because partitioning reorders the array in place. The range is
		// half-open, [0, length).
		return randomizedSelect(t.clone(), 0, t.length, offset, 0, 0);
	}

	/**
	 * 本函数实现区间随机划分。
	 * 
	 * @param a 输入数组
	 * @param p 起始位置
	 * @param r 结束位置
	 * @return int[0]:切分后基准值的位置。 int[1]:等值个数。
	 */
	private static int[] randomizedPartition(int[] a, int p, int r) {
		// r - p must be positive. A random pivot keeps the expected time linear whatever the input
		// order.
		int i = new Random().nextInt(r - p) + p;
		int x = a[i];
		a[i] = a[r - 1];
		a[r - 1] = x;
		int j, u = p - 1, c = 1;
		for (j = p; j < r - 1; j++) {
			if (a[j] < x) {
				u++;
				int tmp = a[u];
				a[u] = a[j];
				a[j] = tmp;
			}
			else if (a[j] == x) {
				c++;
			}
		}
		a[r - 1] = a[u + 1];
		a[u + 1] = x;
		// Values equal to the pivot stay unordered to its right, but c still tells how many sorted
		// positions the pivot value covers.
		return new int[] { u + 1, c };
	}

	/**
	 * 在区间内随机划分并递归选取。
	 * 
	 * @param t 待取值数组
	 * @param p 待取值部分起始值
	 * @param r 待取值部分结束值
	 * @param i 原输入数组中位值。根据此划分。
	 * @return 此区间内的第i+1小的值。
	 */
	private static int randomizedSelect(int[] t, int p, int r, int i, int ns, int ne) {
		int[] f = randomizedPartition(t, p, r);
		int qs = f[0];
		int qe = f[0] + f[1] - 1;
		assert qs >= p && qs < r;

		// If i falls within the pivot's run [qs, qe], the pivot value is the answer; otherwise
		// recurse into the side that holds i.
		if (qs > i) {
			return randomizedSelect(t, p, qs, i, qs, qs + 1);
		}
		else if (qe > i) {
			return t[qs];
		}
		else if (qs < i) {
			return randomizedSelect(t, qs + 1, r, i, ns, ne);
		}
		else {
			return t[qs];
		}
	}
}
