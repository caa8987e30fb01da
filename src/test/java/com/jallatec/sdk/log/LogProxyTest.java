/*
 * Checks that LogProxy forwards calls to its ILog implementation only once logging is enabled, and
 * then only at or above the set level.
 */
package com.jallatec.sdk.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogProxyTest {

    @Test
    public void logsOnlyWhenEnabledAndAtOrAboveTheLevel() {
        List<String> seen = new ArrayList<>();
        // A dynamic proxy stands in for ILog and records each called method's name, so the calls
        // can be compared as an ordered list.
        ILog sink = (ILog) Proxy.newProxyInstance(ILog.class.getClassLoader(), new Class[]{ILog.class},
                (proxy, method, args) -> {
                    seen.add(method.getName());
                    return null;
                });
        LogProxy log = new LogProxy();
        log.setLogImpl(sink);
        // A fresh LogProxy is expected to have logging off, so even this error call must not reach
        // the sink.
        log.e("t", "off");
        assertEquals(0, seen.size());
        log.setLogEnable(true);
        // With the threshold at Log.WARN, d is dropped, w equals the level and e exceeds it,
        // giving [w, e].
        log.setLogLevel(Log.WARN);
        log.d("t", "below");
        log.w("t", "at");
        log.e("t", "above");
        assertEquals("[w, e]", seen.toString());
    }
}
