/*
 * Formats a millisecond duration as mm:ss, or as hh:mm:ss once it reaches an hour.
 */
package cn.renlario.aonicardv.util;

import android.text.format.DateUtils;

public class TimeFormatUtil {
    public static String formatDuration(Long duration){

        // 获取时
        Long hour= duration /DateUtils.HOUR_IN_MILLIS;
        // 获取分
        Long minute=(duration -hour *DateUtils.HOUR_IN_MILLIS)/DateUtils.MINUTE_IN_MILLIS;
        // 获取秒
        Long second=(duration -hour *DateUtils.HOUR_IN_MILLIS-minute*DateUtils.MINUTE_IN_MILLIS)/DateUtils.SECOND_IN_MILLIS;

        // For 3,725,000 ms: hour 1, minute 2, second 5, giving "01:02:05"; 65,000 ms gives
        // "01:05", and leftover milliseconds are dropped.
        StringBuffer durationBuffer = new StringBuffer();

        if(hour > 0){
            durationBuffer
                    .append((hour < 10 ? "0" : "") + hour)
                    .append(":");
        }

        durationBuffer
                .append((minute < 10 ? "0" : "") + minute)
                .append(":");

        if(second < 10){
            durationBuffer.append("0"+second);
        }else{
            durationBuffer.append(second);
        }

        return durationBuffer.toString();
    }
}
