/*
 * Provides an in-place heapsort that orders an index array by the values the indices point to,
 * leaving the values where they are. heapsort fills the indices, builds a max-heap of them, then
 * repeatedly swaps the largest to the end and restores the heap with siftDown.
 */
package jv.vecmath;

/**
 * Numerical utilities.
 */
public class PuMath {
	/**
	 * Sort indirectly: fills index[0..n-1] with the permutation for which
	 * val[index[0]] <= val[index[1]] <= ... The values themselves are not moved.
	 */
	public static void heapsort(int n, double[] val, int[] index) {
		for (int i=0; i<n; i++)
			index[i] = i;
		// Building the heap sifts down each inner node from n/2-1 back to the root; for n of 0 or
		// 1 the index array stays the identity.
		for (int i=n/2-1; i>=0; i--)
			siftDown(val, index, i, n);
		// Example: val = (3,1,2) yields index (1,2,0). Equal values may come out in either order,
		// since heapsort is not stable.
		for (int end=n-1; end>0; end--) {
			int h = index[0];
			index[0] = index[end];
			index[end] = h;
			siftDown(val, index, 0, end);
		}
	}
	/** Restore the max-heap below position i in index[0..n-1]. */
	private static void siftDown(double[] val, int[] index, int i, int n) {
		// The starting index is held aside while larger children move up, then dropped into the
		// final gap, which saves swaps.
		int root = index[i];
		for (int child=2*i+1; child<n; child=2*i+1) {
			if (child+1 < n && val[index[child+1]] > val[index[child]])
				child++;
			if (val[index[child]] <= val[root])
				break;
			index[i] = index[child];
			i = child;
		}
		index[i] = root;
	}
}
