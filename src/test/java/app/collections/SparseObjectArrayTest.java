/*
 * Checks that SparseObjectArray keeps its keys in ascending order when grown from zero capacity,
 * after a removal, and when a new key lands before all the others.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SparseObjectArrayTest {

    @Test
    public void keysStaySortedThroughGrowthRemovalAndReuse() {
        SparseObjectArray<String> array = new SparseObjectArray<>(0);
        // The descending keys 40, 38, … 2 give 20 entries, each inserted ahead of all existing
        // ones while the array grows from capacity 0.
        for (int key = 40; key > 0; key -= 2) {
            array.put(key, "v" + key);
        }
        assertEquals(20, array.size());
        assertEquals(2, array.keyAt(0));
        array.remove(2);
        assertNull(array.getValue(2));
        assertEquals("gone", array.getValueOrDefault(2, "gone"));
        assertEquals(19, array.size());
        assertEquals(4, array.keyAt(0));
        array.put(3, "v3");
        assertEquals(3, array.keyAt(0));
        assertEquals("v40", array.valueAt(array.indexOfKey(40)));
        // A key that is absent gives a negative index.
        assertTrue(array.indexOfKey(41) < 0);
    }
}
