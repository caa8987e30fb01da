/*
 * Holds int constants for mirror positions, each a distinct bit: left 1, right 2 (1<<1), center 4
 * (1<<2), checked at compile time through the MirrorType annotation.
 */
package com.jallatec.sdk.vehicle;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class VehicleMirror {
    /**
     * 镜子类型
     *
     * Mirror Type
     */
    @IntDef({MIRROR_DRIVER_LEFT,
            MIRROR_DRIVER_RIGHT,
            MIRROR_DRIVER_CENTER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MirrorType {}
    /**
     * Private constructor blocks instances; the class only carries constants.
     */
    private VehicleMirror() {
    }

    /**
     * 左
     */
    public static final int MIRROR_DRIVER_LEFT = 1;
    /**
     * 右
     */
    public static final int MIRROR_DRIVER_RIGHT = MIRROR_DRIVER_LEFT << 1;
    /**
     * 车中央
     */
    public static final int MIRROR_DRIVER_CENTER = MIRROR_DRIVER_LEFT << 2;
}
