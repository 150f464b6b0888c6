package jvx.geom;

import jv.object.PsDebug;

/*****************************************************************************
 * The PuPriorityQueue class is implemented as a min-heap which enables a
 * priority queue of elements with increasing values. Additionally, an array key
 * is used to keep track of the values for every element.
 * 
 * The following methods are implemented:
 * 
 * - constructors: create the prior queue array
 * 
 * - enqueue: inserts an element with a given key
 * 
 * - extractMin: removes (retrieves) the minimal element and returns its key
 * index
 * 
 * - decreaseKey: sets a new key with value d and then sorts the heap
 * 
 * - isElement: returns whether the key is already contained in the queue
 ******************************************************************************/
public final class PuPriorityQueue {

	/*--------------------------------------------------------------------
	* data
	*--------------------------------------------------------------------*/

	/**
	 * Combined index priority queue data. data[k][0] is the referenced index
	 * (key) of the k-th element in the heap data[k][1] is a pointer that points
	 * to the position of index k in the heap
	 */
	protected int[][] data;

	/**
	 * Array of keys (priorities), indexed by element.
	 */
	protected double[] keys;

	/**
	 * heapSize is the index of the next element to insert in the array.
	 */
	protected int heapSize = 0;

	// methods
	/*-----------------------------------------------------------------------------
	 * constructor (1) PuPriorityQueue
	 *
	 * * Creates an empty PuPriorityQueue of size s and initializes all keys
	 * with MAX_VALUE, except the key of element 0 which is set to 0.
	 * 
	 * @param s
	 *            the number of elements to store.
	 *----------------------------------------------------------------------------
	 */

	public PuPriorityQueue(int s) {
		// Element i is in the queue exactly when data[i][1] < heapSize. Every pointer here is s
		// and heapSize is 0, so the queue starts empty.
		data = new int[s][2]; // heap array: keys combined
								// with pointers in 2 2*array
		keys = new double[s]; // the array of the corresponding keys
		for (int i = 0; i < s; i++) {
			keys[i] = Double.MAX_VALUE;
			data[i][0] = i;
			data[i][1] = s;
		}

		keys[0] = 0.0;
	}

	/*-----------------------------------------------------------------------------
	 * constructor (2) PuPriorityQueue
	 *
	 * * Creates a PuPriorityQueue containing all elements with the given keys.
	 *
	 * @param d
	 *            array that contains the key for every element.
	 *----------------------------------------------------------------------------
	 */

	public PuPriorityQueue(double[] d) {
		data = new int[d.length][2]; // heap array with keys and pointers
		keys = new double[d.length]; // array of size s for the corresponding
										// keys
		heapSize = d.length;
		for (int i = 0; i < d.length; i++) {
			keys[i] = d[i];
			data[i][0] = i;
			data[i][1] = i;
		}
		// Bottom-up build, heapifying from heapSize/2 down to the root. For example, 7 elements
		// start at position 3.
		for (int i = heapSize >> 1; i >= 0; i--) {
			heapify(i);
		}
	} // end constructor PuPriorityQueue

	/*-----------------------------------------------------------------------------
	 * method enqueue
	 *
	 * * Inserts element i with key d into the queue.
	 * 
	 * @param i
	 *            the element to insert.
	 * @param d
	 *            the key of the element.
	 * @return false if i is out of range or already in the queue.
	 *----------------------------------------------------------------------------
	 */

	public boolean enqueue(int i, double d) {
		// The key is stored before decreaseKey. That method returns early only when the stored key
		// is below d, so an equal key still sifts i up to its place.
		if (i < keys.length && i >= 0) {
			if (isElement(i))
				return false;
			keys[i] = d;
			data[heapSize][0] = i;
			data[i][1] = heapSize;
			heapSize++;
			decreaseKey(i, d);
			return true;
		}
		PsDebug.warning("Element: " + i + "  is out of range for the heap.");
		return false;
	} // end enqueue

	/*-----------------------------------------------------------------------------
	 * method heapify
	 *
	 * * Sorts the heap-array as a min heap of increasing values.
	 *
	 * @pre The key for the element at position index is already correctly set.
	 * 
	 * @param index
	 *            the position to heapify.
	 *----------------------------------------------------------------------------
	 */

	protected final void heapify(int index) {
		// Sift-down: swap with the smaller child until neither child is smaller. Each swap updates
		// both heap slots and both back pointers, so data[e][1] always locates element e.
		int l = left(index);
		int r = right(index);
		int smallest;
		if (l < heapSize && keys[data[l][0]] < keys[data[index][0]]) {
			smallest = l;
		} else {
			smallest = index;
		}
		if (r < heapSize && keys[data[r][0]] < keys[data[smallest][0]]) {
			smallest = r;
		}
		if (smallest != index) { // swap entries i and smallest
			int tmpIndex = data[index][0];
			int tmpPointer = data[data[index][0]][1];
			data[data[index][0]][1] = data[data[smallest][0]][1];
			data[index][0] = data[smallest][0];
			data[data[smallest][0]][1] = tmpPointer;
			data[smallest][0] = tmpIndex;
			heapify(smallest);
		}
	} // end heapify

	/*-----------------------------------------------------------------------------
	 * method extractMin
	 *
	 * * Removes the smallest element from the priority queue (decreasing the
	 * heap size) and returns its index, or -1 if the queue is empty
	 *----------------------------------------------------------------------------
	 */

	public int extractMin() {
		// A single element needs no sift; an empty queue returns -1.
		if (heapSize <= 1) {
			if (heapSize == 1) {
				heapSize = 0;
				data[data[0][0]][1] = keys.length;
				return data[0][0];
			}
			return -1;
		}
		// Swaps the root with the last heap slot, pointers included. The removed element's pointer
		// is then set past the heap, so isElement reports it absent also after later enqueues.
		int index = data[0][0];
		int tmpPointer = data[data[0][0]][1];
		data[data[0][0]][1] = data[data[heapSize - 1][0]][1];
		data[data[heapSize - 1][0]][1] = tmpPointer;

		data[0][0] = data[heapSize - 1][0];
		data[heapSize - 1][0] = index;
		heapSize--;
		data[index][1] = keys.length;
		heapify(0);
		return index;
	} // end extractMin



	/*-----------------------------------------------------------------------------
	 * method isElement
	 *
	 * * Checks if i is in the current priority queue
	 * 
	 * @param
	 *            i the index to check
	 * @return true if the index is in the queue.
	 *----------------------------------------------------------------------------
	 */

	public boolean isElement(int i) {
		// Valid only for 0 <= i < keys.length; other indices throw ArrayIndexOutOfBoundsException.
		if (data[i][1] < heapSize) {
			return true;
		}
		return false;
	} // end isElement

	/*-----------------------------------------------------------------------------
	 * method parent
	 *
	 * * Returns the index of the parent of an element in the array
	 * 
	 * @param
	 *            i the corresponding index
	 * @return the index of i's parent
	 *----------------------------------------------------------------------------
	 */

	protected final int parent(int i) {
		if (i == 0)
			return -1;
		// Integer division already truncates, so floor changes nothing for i >= 1. For example,
		// children 5 and 6 both give parent 2.
		return (int) Math.floor((i - 1) / 2);
	} // end parent

	/*-----------------------------------------------------------------------------
	 * method left
	 *
	 * * Returns the index of the left child of an element in the array
	 * 
	 * @param
	 *            i the corresponding index
	 * @return the index of i's left child
	 *----------------------------------------------------------------------------
	 */

	protected final int left(int i) {
		return 2 * i + 1;
	} // end left

	/*-----------------------------------------------------------------------------
	 * method right
	 *
	 * * Returns the index of the right child of an element in the array
	 * 
	 * @param
	 *            i the corresponding index
	 * @return the index of i's right child
	 *----------------------------------------------------------------------------
	 */

	protected final int right(int i) {
		return 2 * i + 2;
	} // end right

	/*-----------------------------------------------------------------------------
	 * method decreaseKey
	 *
	 * * Sets the key for the element "index" to the new key "d" if it is not
	 * larger than the current key and restores the heap order.
	 * 
	 * @param index
	 *            the corresponding index whose key is changed
	 * @param d
	 *            the new key.
	 *----------------------------------------------------------------------------
	 */

	public void decreaseKey(int index, double d) {
		// A larger d is ignored, so keys only decrease, while an equal d still runs the sift-up.
		// The root (parent -1) needs no move.
		int iPointer = data[index][1];
		int parent = parent(iPointer);
		if (keys[index] < d)
			return;
		keys[index] = d;
		if (parent < 0)
			return;

		// move the element up while its key is smaller than its parent's key
		while (d < keys[data[parent][0]]) {
			// Swap with the parent, pointers included, then continue from the parent's slot until
			// the root.
			int tmpIndex = data[iPointer][0];
			int tmpPointer = data[data[iPointer][0]][1];
			data[data[iPointer][0]][1] = data[data[parent][0]][1];
			data[iPointer][0] = data[parent][0];
			data[data[parent][0]][1] = tmpPointer;
			data[parent][0] = tmpIndex;
			iPointer = parent;
			parent = parent(iPointer);
			if (parent < 0)
				break;
		}
	} // end decreaseKey
	
	/*-----------------------------------------------------------------------------
	 * method getKey
	 *
	 * * Returns the key of element i
	 * 
	 * @param i
	 *            the element.
	 * 
	 * @return double
	 *----------------------------------------------------------------------------
	 */

	public double getKey(int i) {
		return keys[i];
	} // end getKey

}
