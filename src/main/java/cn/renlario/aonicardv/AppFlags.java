/*
 * Holds one process-wide mutable flag, isRtspLoading, which starts false.
 */
package cn.renlario.aonicardv;

public class AppFlags {
    public static boolean isRtspLoading = false;
}
