/*
 * Shared zero-length arrays, rounding of int array lengths to allocation sizes, and a binary
 * search over a sorted array prefix.
 */
package app.collections;

/**
 * Shared empty arrays, capacity rounding and the binary search SparseObjectArray keeps its keys
 * with.
 */
class ArrayHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Rounds a count of ints up so that the array's byte size fills a power-of-two allocation
     * (less the 12-byte array header).
     */
    static int idealIntArraySize(int need) {
        // e.g. need 6 is 24 bytes, rounded to 64 - 12 = 52, so 13 ints.
        return idealByteArraySize(need * 4) / 4;
    }

    private static int idealByteArraySize(int need) {
        for (int i = 4; i < 32; i++) {
            // The first candidate that fits wins; need 0 or below gives 4.
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
        }
        return need;
    }

    /**
     * Searches the first size entries of the ascending array. Returns the index of value, or the
     * bitwise complement of the index where it would be inserted.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps mid non-negative even if lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // e.g. searching 4 in [1, 3, 5] returns ~2 = -3; size 0 returns -1.
        return ~lo;
    }
}
