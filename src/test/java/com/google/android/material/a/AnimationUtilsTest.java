package com.google.android.material.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** a is material's AnimationUtils: a(float...) and b(int...) are its lerp. */
@RunWith(RobolectricTestRunner.class)
public class AnimationUtilsTest {

    @Test
    public void lerpExtrapolatesAndRoundsOnlyTheOffset() {
        assertEquals(12.5f, a.a(10, 20, 0.25f), 0f);
        assertEquals(30f, a.a(10, 20, 2f), 0f);
        assertEquals(13, a.b(10, 20, 0.25f));
        assertEquals(18, a.b(20, 10, 0.25f));
    }
}
