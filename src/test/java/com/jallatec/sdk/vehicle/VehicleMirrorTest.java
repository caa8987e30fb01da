/*
 * Verifies that the three driver mirror constants of VehicleMirror each hold one bit and never
 * overlap.
 */
package com.jallatec.sdk.vehicle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VehicleMirrorTest {

    /** Mirror types are single bits, so any set of them combines into one mask and splits back. */
    @Test
    public void mirrorTypesAreDistinctBits() {
        int all = 0;
        for (int type : new int[]{VehicleMirror.MIRROR_DRIVER_LEFT, VehicleMirror.MIRROR_DRIVER_RIGHT, VehicleMirror.MIRROR_DRIVER_CENTER}) {
            assertEquals(1, Integer.bitCount(type));
            all |= type;
        }
        // Three bits after the OR means no two constants share a bit; two equal constants would
        // leave only two.
        assertEquals(3, Integer.bitCount(all));
    }
}
