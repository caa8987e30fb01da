// Stand-in for XXPermissions' permission callback (OnPermissionCallback), under the obfuscated
// name the app calls (no registry here serves XXPermissions).
package com.hjq.permissions;

import java.util.List;

public interface c_2 {

    /**
     * onGranted: the permissions granted; all is true when every requested one was.
     */
    void a(List<String> permissions, boolean all);

    /**
     * onDenied: the permissions refused; never is true when one of them was refused for good
     * (the system will not ask again).
     */
    void b(List<String> permissions, boolean never);
}
