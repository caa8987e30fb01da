/*
 * Static helpers that turn Date objects and epoch milliseconds into strings and back with
 * SimpleDateFormat. Each call builds its own formatter, so no formatter instance is shared between
 * calls or threads. formatTimestamp and formatDateTime assemble a pattern from a separator style
 * (connector) and four flags, chosen from a fixed set of combinations. parseDate and
 * extractTimestamp return null rather than a value when the text does not fit.
 */
package cn.renlario.aonicardv.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {
    /**
     * 格式化Date
     *
     * @param date
     * @param pattern
     */
    public static String formatDate(Date date, String pattern) {
        // A null date yields null instead of a string; the pattern is used as given, so an invalid
        // pattern throws IllegalArgumentException from the SimpleDateFormat constructor.
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.format(date);
        } else {
            return null;
        }

    }

    /**
     * 获取Date
     *
     * @return 时间
     */
    public static Date now() {
        return new Date();
    }

    /**
     * 获取yyyy-MM-dd HH:mm:ss格式的String
     *
     * @return 时间字符串
     */
    public static String nowString() {
        // Formatted in the default time zone to whole seconds; milliseconds are dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 获取毫秒
     *
     * @return 毫秒
     */
    public static long nowMillis() {
        return now().getTime();
    }

    public static String extractTimestamp(String timestamp) {
        // Every non-digit character is removed, so separators and letters vanish and only the
        // digits remain, in their original order.
        Pattern compile = Pattern.compile("[^0-9]");
        Matcher matcher = compile.matcher(timestamp);
        String mstartTime = matcher.replaceAll("").trim();

        // At least 14 digits are needed for yyyyMMddHHmmss, and digits beyond the 14th are cut.
        // For example, text with 17 digits mixed with letters and underscores returns its first 14
        // digits, while text with 12 digits returns null.
        if (!StringUtil.isEmpty(mstartTime) && mstartTime.length() >= 14) {
            // replaceAll resets the matcher before replacing, so running it a second time yields
            // the same digit string as before.
            mstartTime = matcher.replaceAll("").trim().substring(0, 14);
        } else {
            return null;
        }

        return mstartTime;
    }

    /**
     * timestamp is milliseconds since the epoch. connector 0 uses dashes, 1 uses slashes, and any
     * other value uses no separators. With connector 1 and all flags true the pattern is
     * "yyyy/MM/dd HH:mm:ss".
     */
    public static String formatTimestamp(long timestamp, boolean isYearAndMonth, boolean isDay, boolean isTime, boolean isSecond, int connector) {
        String sepYearAndMonth;
        String sepDay;
        String sepTimeSec;
        String sepTimeNoSec;

        if (connector == 0) {
            // yyyy-MM-dd HH:mm:ss
            sepYearAndMonth = "yyyy-MM";
            sepDay = "-dd";
            sepTimeSec = "HH:mm:ss";
            sepTimeNoSec = "HH:mm";
        } else if (connector == 1) {
            // yyyy/MM/dd HH:mm:ss
            sepYearAndMonth = "yyyy/MM";
            sepDay = "/dd";
            sepTimeSec = "HH:mm:ss";
            sepTimeNoSec = "HH:mm";
        } else {
            // yyyyMMdd HHmmss
            sepYearAndMonth = "yyyyMM";
            sepDay = "dd";
            sepTimeSec = "HHmmss";
            sepTimeNoSec = "HHmm";
        }

        // If no flag combination below matches, no pattern is applied and the formatter keeps the
        // default pattern for the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat();
        if (isYearAndMonth && isDay && isTime && isSecond) {
            // yyyy-MM-dd HH:mm:ss
            sdf.applyPattern(sepYearAndMonth + sepDay + " " + sepTimeSec);
        } else if (isYearAndMonth && isDay && isTime && !isSecond) {
            // yyyy-MM-dd HH:mm
            sdf.applyPattern(sepYearAndMonth + sepDay + " " + sepTimeNoSec);
        } else if (isYearAndMonth && !isDay && !isTime && !isSecond) {
            // yyyy-MM
            sdf.applyPattern(sepYearAndMonth);
        } else if (!isYearAndMonth && isDay && !isTime && !isSecond) {
            // dd
            sdf.applyPattern("dd");
        } else if (isYearAndMonth && isDay && !isTime && !isSecond) {
            // yyyy-MM-dd
            sdf.applyPattern(sepYearAndMonth + sepDay);
        } else if (!isYearAndMonth && !isDay && isTime && isSecond) {
            // HH:mm:ss
            sdf.applyPattern(sepTimeSec);
        }

        // format(Object) accepts the boxed long as a Number and treats it as epoch milliseconds.
        return sdf.format(timestamp);
    }

    public static String formatDateTime(Date date, boolean isYearAndMonth, boolean isDay, boolean isTime, boolean isSecond, int connector, boolean is24hour) {
        String sepYearAndMonth = null;
        String sepDay = null;
        String sepTimeSec = null;
        String sepTimeNoSec = null;
        // Lower-case hh gives the 12-hour clock, and no pattern here adds an AM/PM marker.
        if (is24hour) {
            sepTimeSec = "HH:mm:ss";
            sepTimeNoSec = "HH:mm";
        } else {
            sepTimeSec = "hh:mm:ss";
            sepTimeNoSec = "hh:mm";
        }

        if (connector == 0) {
            // yyyy-MM-dd HH:mm:ss or hh:mm:ss
            sepYearAndMonth = "yyyy-MM";
            sepDay = "-dd";
        } else if (connector == 1) {
            // yyyy/MM/dd HH:mm:ss or hh:mm:ss
            sepYearAndMonth = "yyyy/MM";
            sepDay = "/dd";
        } else {
            // With no separator style, the time parts are rebuilt without colons and keep the 12
            // or 24 hour choice made above.
            if (is24hour) {
                // yyyyMMdd HHmmss
                sepYearAndMonth = "yyyyMM";
                sepDay = "dd";
                sepTimeSec = "HHmmss";
                sepTimeNoSec = "HHmm";
            } else {
                // yyyyMMdd hhmmss
                sepYearAndMonth = "yyyyMM";
                sepDay = "dd";
                sepTimeSec = "hhmmss";
                sepTimeNoSec = "hhmm";
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat();
        // These are the same flag combinations and the same fallback as formatTimestamp; only the
        // time patterns depend on is24hour, and the lone dd case ignores the connector.
        if (isYearAndMonth && isDay && isTime && isSecond) {
            // yyyy-MM-dd HH:mm:ss or yyyy-MM-dd hh:mm:ss
            sdf.applyPattern(sepYearAndMonth + sepDay + " " + sepTimeSec);
        } else if (isYearAndMonth && isDay && isTime && !isSecond) {
            // yyyy-MM-dd HH:mm or yyyy-MM-dd hh:mm
            sdf.applyPattern(sepYearAndMonth + sepDay + " " + sepTimeNoSec);
        } else if (isYearAndMonth && !isDay && !isTime && !isSecond) {
            // yyyy-MM
            sdf.applyPattern(sepYearAndMonth);
        } else if (!isYearAndMonth && isDay && !isTime && !isSecond) {
            // dd
            sdf.applyPattern("dd");
        } else if (isYearAndMonth && isDay && !isTime && !isSecond) {
            // yyyy-MM-dd
            sdf.applyPattern(sepYearAndMonth + sepDay);
        } else if (!isYearAndMonth && !isDay && isTime && isSecond) {
            // HH:mm:ss or hh:mm:ss
            sdf.applyPattern(sepTimeSec);
        }
        return sdf.format(date);
    }

    public static Date parseDate(String dateString, String pattern) {

        // 格式
        DateFormat sdf = new SimpleDateFormat(pattern);

        Date date = null;
        try {
            // A ParseException leaves date null, so callers get null for text that does not match;
            // parse may also accept text that has extra characters after the matched part.
            date = sdf.parse(dateString);
        } catch (ParseException e) {

        }
        return date;
    }
}
