/*
 * Samples the device's total received bytes once a second on a Timer thread and posts the
 * per-second rate in KB to a Handler as message 999. start resets the baseline and replaces any
 * running timer; stop cancels it.
 */
package cn.renlario.aonicardv.util;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class TrafficMonitor {

    private long lastRxBytes = 0;
    private Timer timer = null;
    private int tickCount = 1;

    private Handler handler;

    public TrafficMonitor(Context context, Handler handler) {
        this.handler = handler;
    }

    public static long getTotalRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    public double getRxRateKb() {
        long rxBytes = getTotalRxBytes();

        // With no baseline, the first sample reports 0.
        if (lastRxBytes == 0) {
            lastRxBytes = rxBytes;
        }

        long speedKb = rxBytes - lastRxBytes;
        lastRxBytes = rxBytes;
        // Rounded half up to one decimal: 51,200 bytes gives 50.0, and 1,100 bytes gives 1.1.
        return new BigDecimal((double)speedKb/1024).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public void start() {
        lastRxBytes = getTotalRxBytes();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // tickCount is set back to 1 after each send, so a message goes out on every
                    // tick.
                    if (tickCount == 1) {
                        Message message = new Message();
                        message.what = 999;
                        message.obj = getRxRateKb();
                        // Runs on the Timer thread; the Handler delivers the message on its own
                        // looper's thread.
                        handler.sendMessage(message);
                        tickCount = 1;
                    } else {
                        tickCount++;
                    }
                }
            }, 1000, 1000);
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
