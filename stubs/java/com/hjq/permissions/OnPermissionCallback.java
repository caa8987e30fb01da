// Stand-in for XXPermissions' permission callback (com.hjq.permissions.OnPermissionCallback; no
// registry here serves XXPermissions).
package com.hjq.permissions;

import java.util.List;

/**
 * onDenied is abstract here, so every implementer must write it. In XXPermissions it has an empty
 * default body and may be left out.
 */
public interface OnPermissionCallback {

    /**
     * The permissions granted; all is true when every requested one was.
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * The permissions refused; never is true when one of them was refused for good
     * (the system will not ask again).
     */
    void onDenied(List<String> permissions, boolean never);
}
