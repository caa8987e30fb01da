package app.collections;

import androidx.annotation.Nullable;

/**
 * Int-keyed map kept as two parallel arrays. keys[0..count) stay ascending, and removed entries
 * keep their key with the DELETED marker until compact() runs.
 */
public class SparseObjectArray<E> implements Cloneable {

    /**
     * Marker for removed slots, compared by identity, so a stored null value stays distinct from a
     * removed one.
     */
    private static final Object DELETED = new Object();
    /**
     * Set by remove() and cleared by compact() and clear(). While true, [0, count) may contain
     * DELETED slots.
     */
    private boolean garbage = false;
    private int[] keys;
    private int count;
    private Object[] values;

    /**
     * Constructs a SparseArray mapping integers to Objects, of the given size.
     *
     * @param initialCapacity The initial capacity of this SparseArray.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public SparseObjectArray(int initialCapacity) {
        // Zero capacity shares the empty arrays, and the first put grows them.
        if (initialCapacity == 0) {
            this.keys = ArrayHelpers.EMPTY_INTS;
            this.values = ArrayHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayHelpers.idealIntArraySize(initialCapacity);
            this.keys = new int[initialCapacity];
            this.values = new Object[initialCapacity];
        }

        this.count = 0;
    }

    /**
     * Constructs a SparseArray mapping integers to Objects, with an initial capacity of 10.
     */
    public SparseObjectArray() {
        this(10);
    }

    /**
     * Slides live entries down over DELETED slots and keeps their order. For example, keys [1,3,5]
     * with values [a,DEL,c] becomes keys [1,5], values [a,c], count 2. Slots past the new count
     * are not cleared of keys.
     */
    private void compact() {
        int count = this.count;
        int[] keys = this.keys;
        Object[] values = this.values;
        int i = 0;
        for (int j = 0; j < count; j++) {
            Object value = values[j];
            if (value != DELETED) {
                if (j != i) {
                    keys[i] = keys[j];
                    values[i] = value;
                    // Nulls the slot an entry moved out of, so the array holds no second reference
                    // to that value.
                    values[j] = null;
                }
                i++;
            }
        }

        this.garbage = false;
        this.count = i;
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    @SuppressWarnings("unchecked")
    public void put(int key, E value) {
        // A key above the current last key is appended without a search. An equal or smaller key
        // goes through insert(), which replaces or shifts.
        if (this.count != 0 && key <= this.keys[this.count - 1]) {
            insert(key, value);
        }else {

            // Compacting first may free a slot, which avoids growing the arrays.
            if (this.garbage && this.count >= this.keys.length) {
                compact();
            }

            int i = this.count;
            if (i >= this.keys.length) {
                int n = ArrayHelpers.idealIntArraySize(i + 1);
                int[] newKeys = new int[n];
                Object[] newValues = new Object[n];
                System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, newValues, 0, this.values.length);
                this.keys = newKeys;
                this.values = newValues;
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.count = i + 1;
        }
    }

    @Override
    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "unchecked"})
    public SparseObjectArray<E>
    clone() {
        // Both arrays are copied, so put or remove on the clone leaves this map unchanged. The
        // stored values themselves are shared.
        SparseObjectArray copy = null;
        try {
            copy = (SparseObjectArray) super.clone();
            copy.keys = this.keys.clone();
            copy.values = this.values.clone();
        } catch (CloneNotSupportedException cnse) {
            // Cannot happen because this class implements Cloneable.
            throw new AssertionError(cnse);
        }
        return copy;
    }

    /**
     * Nulls values to drop references. Keys and capacity are kept.
     */
    public void clear() {
        int n = this.count;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.count = 0;
        this.garbage = false;
    }

    /**
     * Removal only marks the slot, so nothing shifts. A missing or already removed key is a no-op.
     */
    public void remove(int key) {
        int i = ArrayHelpers.binarySearch(this.keys, this.count, key);
        if (i >= 0 && this.values[i] != DELETED) {
            this.values[i] = DELETED;
            this.garbage = true;
        }
    }

    /**
     * Returns the value mapped from the given key, or null if there is no mapping for the key.
     */
    @Nullable
    public E getValue(int key) {
        return getValueOrDefault(key, null);
    }

    /**
     * Returns the mapped value given by key, or the valueIfKeyNotFound object if there is no mapping for the key.
     */
    @SuppressWarnings("unchecked")
    public E getValueOrDefault(int key, E valueIfKeyNotFound) {
        int i = ArrayHelpers.binarySearch(this.keys, this.count, key);
        // DELETED slots keep their key, so the search can land on one and it must count as absent.
        if (i < 0 || this.values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) this.values[i];
        }
    }

    /**
     * Returns the index of the key in this SparseArray.
     *
     * @param key Key being searched for
     * @return positive index if mapping based on key is found, negative index if no such mapping
     */
    public int indexOfKey(int key) {
        // Index-based methods compact first, so indices cover only live entries.
        if (this.garbage) {
            compact();
        }

        return ArrayHelpers.binarySearch(this.keys, this.count, key);
    }

    /**
     * Returns an index for which {@link #valueAt} would return the
     * specified value, or a negative number if no keys map to the
     * specified value.
     * Beware that this is a linear search, unlike lookups by key,
     * and that multiple keys can map to the same value and this will
     * find only one of them.
     */
    public int indexOfValue(E value) {
        if (this.garbage) {
            compact();
        }

        for (int i = 0; i < this.count; i++) {
            // Compares by identity, not equals().
            if (this.values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public int keyAt(int index) {
        if (this.garbage) {
            compact();
        }

        return this.keys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    @SuppressWarnings("unchecked")
    public void insert(int key, E value) {
        int i = ArrayHelpers.binarySearch(this.keys, this.count, key);

        if (i >= 0) {
            this.values[i] = value;
        } else {
            // ~i gives the insertion point, the first index whose key is greater than key.
            i = ~i;

            // Reuses a DELETED slot at the insertion point. Order holds because keys[i-1] < key <
            // keys[i].
            if (i < this.count && this.values[i] == DELETED) {
                this.keys[i] = key;
                this.values[i] = value;
                return;
            }

            if (this.garbage && this.count >= this.keys.length) {
                compact();

                // Search again because indices may have changed.
                i = ~ArrayHelpers.binarySearch(this.keys, this.count, key);
            }

            if (this.count >= this.keys.length) {
                int n = ArrayHelpers.idealIntArraySize(this.count + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }

            // Shifts the tail right by one to open slot i. For example, keys [2,5,9] with 7
            // inserted gives i=2, and 9 moves to index 3.
            if (this.count - i != 0) {
                System.arraycopy(this.keys, i, this.keys, i + 1, this.count - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.count - i);
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.count++;
        }
    }

    /**
     * Same as remove().
     */
    public void delete(int key) {
        remove(key);
    }

    public int size() {
        if (this.garbage) {
            compact();
        }

        return this.count;
    }

    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (this.garbage) {
            compact();
        }

        return (E) this.values[index];
    }

    /**
     * Provides a meaningful String representation of the SparseObjectArray.
     */
    @Override
    public String toString() {
        // size() compacts, so this.count below is the live count.
        if (size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(this.count * 28);
        buffer.append('{');

        for (int i = 0; i < this.count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');

            Object value = valueAt(i);

            // Guard for a map stored in itself, which would otherwise recurse in toString().
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }

        buffer.append('}');
        return buffer.toString();
    }
}
