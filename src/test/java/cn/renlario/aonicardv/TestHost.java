/*
 * Shared helpers for Robolectric tests that talk to a camera stub over real sockets.
 * joinCameraWifi fakes the phone's side, meaning Wi-Fi, location and permissions, and drops app
 * singletons left behind by earlier tests. waitFor pumps the main looper while background threads
 * do real work. The remaining helpers build on those two to connect, open the live view, drive
 * views and tear down. joinCameraWifi must run before any activity is built, and stopCamera resets
 * the static link state so the next test starts disconnected.
 */
package cn.renlario.aonicardv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import camera.CameraStub;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.recorder.RecorderVlcActivity;
import cn.renlario.aonicardv.util.WifiConnectionManager;
import cn.renlario.httpcontrolutil.CarControl;

/** The host's side of a run: the phone's Wi-Fi and permissions, waiting on real background work. */
public class TestHost {

    /** The camera stand-in's address (camera.host, 127.0.0.1 by default); the phone takes .5 on its subnet. */
    public static final String CAMERA = System.getProperty("camera.host", "127.0.0.1");

    /** Puts the phone on the camera's Wi-Fi (a connected 127.0.0.x address), location on, permissions granted. */
    public static void joinCameraWifi(String ssid) throws Exception {
        // Uses the application's WifiManager as the single instance, which is later installed into
        // every activity's own context.
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(CAMERA.substring(0, CAMERA.lastIndexOf('.') + 1) + "5"));
        // COMPLETED marks the supplicant as associated, so the connection reads as established
        // rather than merely configured.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(info);
        // One phone, one Wi-Fi: every activity's own context answers with this WifiManager. As in a
        // fresh process, the WifiConnectionManager and the event bus (with the screens subscribed to
        // it) left by an earlier test's application are dropped.
        for (Field instance : new Field[] {WifiConnectionManager.class.getDeclaredField("instance"),
                EventBus.class.getDeclaredField("defaultInstance")}) {
            // These are private static fields: setAccessible opens them, and the null receiver in
            // set addresses the static field itself.
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPreCreated(Activity activity, Bundle state) {
                // An Activity wraps its base context, possibly through several layers, so the loop
                // unwraps down to the innermost context, where the shadow's service table lives.
                Context base = activity;
                while (base instanceof ContextWrapper) {
                    base = ((ContextWrapper) base).getBaseContext();
                }
                ((ShadowContextImpl) Shadow.extract(base)).setSystemService(Context.WIFI_SERVICE, wifiManager);
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
        // GPS is enabled and the location and storage permissions are granted, so app checks on
        // location state and on these permissions pass without dialogs.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, its clock keeping pace with the real time; fails after timeoutMs. */
    public static void waitFor(long timeoutMs, BooleanSupplier condition) throws Exception {
        // The deadline is measured by the wall clock, because the looper's clock is only moved by
        // the loop itself.
        long end = System.currentTimeMillis() + timeoutMs;
        long last = System.nanoTime();
        while (true) {
            // Runs every task that is already due before testing the condition, so a result posted
            // back to the main thread is seen in the same pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that is met on the
            // final pass still returns instead of timing out.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The 20 ms sleep gives background threads real time to work; the looper clock is then
            // advanced by the measured elapsed time, about 20 ms plus the loop's own cost, so
            // delayed posts fall due at real pace.
            Thread.sleep(20);
            long now = System.nanoTime();
            ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
            last = now;
        }
    }

    /** Joins the camera's Wi-Fi and starts MainActivity, whose recorder tab then connects and starts the live view (nextStarted). */
    public static ActivityController<MainActivity> connectFromRecorderTab(String ssid) throws Exception {
        joinCameraWifi(ssid);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Waits for the next activity that the app starts; its intent. */
    public static Intent nextStarted(Activity from) throws Exception {
        // A one-element array lets the lambda store the intent; getNextStartedActivity removes it
        // from Robolectric's queue, so it must be kept from the same call that found it.
        Intent[] next = new Intent[1];
        waitFor(20000, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the live view that the recorder tab starts once connected. */
    public static RecorderVlcActivity openLiveView(Activity main) throws Exception {
        // The live view is built from the exact intent the recorder tab started, extras included,
        // and only after that intent has appeared.
        return Robolectric.buildActivity(RecorderVlcActivity.class, nextStarted(main)).setup().get();
    }

    /** Taps a view and lets the main looper run (ButterKnife takes one click per frame). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to ten seconds until the most recent toast shows exactly this text; an earlier
     * matching toast no longer counts once a later one has replaced it, and text must not be null
     * because equals is called on it.
     */
    public static void awaitToast(String text) throws Exception {
        waitFor(10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Drags a seek bar to progress as a finger does: touch, move, let go. */
    public static void drag(SeekBar bar, int progress) {
        // Goes through the listener the bar already holds, so the app's own handler sees start,
        // change and stop in the same order a drag would give.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // setProgress itself notifies the listener with fromUser false; the explicit call after it
        // then delivers the change as one made by the user.
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    /** Drops the link as the app does when it leaves the foreground and stops the camera, so the next test connects afresh. */
    public static void stopCamera(CameraStub camera) {
        // The heartbeat and the connected flag are static state, so they would carry over to the
        // next test in the same JVM if they were not reset here.
        CarControl.HeartBeatStop();
        CarControl.IsConnected.set(false);
        // The camera is null when a test failed before starting it, which is why the check is
        // needed.
        if (camera != null) {
            camera.stop();
        }
    }

    /**
     * Draws the decor view at its current size into a bitmap and writes it as a PNG, creating the
     * parent directories first. The view must already be laid out, because a zero width or height
     * makes createBitmap throw.
     */
    public static void saveScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
