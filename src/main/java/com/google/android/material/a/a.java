package com.google.android.material.a;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.RestrictTo;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public class a {

    public static final TimeInterpolator a = new LinearInterpolator();
    public static final TimeInterpolator b = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    public static final TimeInterpolator c = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();
    public static final TimeInterpolator d = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();
    public static final TimeInterpolator e = new DecelerateInterpolator();

    // Linear interpolation between startValue and endValue
    public static float a(float startValue, float endValue, float fraction) {
        // Fraction 0 gives startValue and 1 gives endValue; values outside 0..1 extrapolate.
        // Example: a(10, 20, 0.25) = 12.5.
        return startValue + (fraction * (endValue - startValue));
    }

    // Linear interpolation between startValue and endValue, rounded to an int
    public static int b(int startValue, int endValue, float fraction) {
        // Only the offset is rounded. Example: b(10, 20, 0.25) = 10 + round(2.5) = 13.
        return startValue + Math.round(fraction * (endValue - startValue));
    }
}
