/*
 * Declares fail, which throws a NullPointerException every time it is called.
 */
package cn.renlario.aonicardv.wifip2p;

public class WifiAction {

    public void fail() {
        throw null;
    }
}
