/*
 * Holds the integer command ids and string names used when exchanging control messages with the
 * device. The class has no state or methods, only public static final values, and its four nested
 * classes group error codes, notification names, media type names and a platform name.
 */
package cn.renlario.httpcontrolutil;

public class CarControlCommand {
    /**
     * The ids with the APPHTTP prefix share the same int number space as the CAR_CONTROL ones, so
     * a new id must not reuse any value listed here unless the two are meant to be
     * interchangeable.
     */
    public static final int APPHTTP_CONTROL_ID_GET_LIVE_RESOLUTION = 31;
    public static final int APPHTTP_CONTROL_ID_GET_SMALL_RECORD_STATUS = 21;
    public static final int APPHTTP_CONTROL_ID_SET_LIVE_RESOLUTION = 32;
    public static final int CAR_CONTROL_COMMAND_BEGIN_FWUPDATE = 15;
    public static final int CAR_CONTROL_COMMAND_BEGIN_UPLOAD_FILE = 16;
    public static final int CAR_CONTROL_COMMAND_CANCEL_UPLOAD_FILE = 17;
    public static final int CAR_CONTROL_COMMAND_END_ACCESS_FILES = 13;
    public static final int CAR_CONTROL_COMMAND_GET_CARD_SPACE = 19;
    public static final int CAR_CONTROL_COMMAND_GET_MEDIA_INFO = 14;
    public static final int CAR_CONTROL_COMMAND_GET_WIFI_PASSWORD = 20;
    public static final int CAR_CONTROL_COMMAND_ID_DEFAULT_SETTING = 5;
    public static final int CAR_CONTROL_COMMAND_ID_DELETE_FILE = 11;
    public static final int CAR_CONTROL_COMMAND_ID_FORMAT = 4;
    public static final int CAR_CONTROL_COMMAND_ID_GET_ALL_SETTINGS = 6;
    public static final int CAR_CONTROL_COMMAND_ID_GET_DEVICE_INFO = 1;
    public static final int CAR_CONTROL_COMMAND_ID_GET_FILE_AMOUNT = 12;
    public static final int CAR_CONTROL_COMMAND_ID_GET_FILE_LIST = 9;
    public static final int CAR_CONTROL_COMMAND_ID_GET_SETTING_ITEM = 7;
    public static final int CAR_CONTROL_COMMAND_ID_GET_THUMB = 10;
    public static final int CAR_CONTROL_COMMAND_ID_GET_VIDEO_SETTING_INFO = 26;
    public static final int CAR_CONTROL_COMMAND_ID_MOVE_FILE = 24;
    /**
     * Notification uses id 0, which is also the int value of
     * CarControlErrorCode.ERROR_CODE_APP_NOT_CONNECTED; the two are only told apart by context.
     */
    public static final int CAR_CONTROL_COMMAND_ID_NOTIFICATION = 0;
    /**
     * ON_OFF_RTSP and SEND_FIREWARE_MD5 both equal 22, so a Java switch on a command id cannot
     * list both as case labels.
     */
    public static final int CAR_CONTROL_COMMAND_ID_ON_OFF_RTSP = 22;
    public static final int CAR_CONTROL_COMMAND_ID_RECORD_SMALL_VIDEO = 3;
    public static final int CAR_CONTROL_COMMAND_ID_SEND_FIREWARE_MD5 = 22;
    public static final int CAR_CONTROL_COMMAND_ID_SET_DEVICE_MODEL = 33;
    public static final int CAR_CONTROL_COMMAND_ID_SET_SETTING_ITEM = 8;
    /**
     * START_RTSP equals END_ACCESS_FILES (13), so code that compares a received id against one of
     * them also matches the other.
     */
    public static final int CAR_CONTROL_COMMAND_ID_START_RTSP = 13;
    public static final int CAR_CONTROL_COMMAND_ID_STOP_RTSP = 23;
    public static final int CAR_CONTROL_COMMAND_ID_TAKE_PHOTO = 2;
    public static final int CAR_CONTROL_COMMAND_SET_WIFI_SETTING = 18;

    /**
     * Error codes kept apart from the command ids so that their values may overlap.
     */
    public static class CarControlErrorCode {
        public static final int ERROR_CODE_APP_NOT_CONNECTED = 0;
    }

    /**
     * Notification names are strings, not ints, so they are compared with equals rather than
     * against the command ids above.
     */
    public static class CarNotify {
        public static final String CAR_NOTIFY_DRIVER_TIME_LONG = "driver_time_long";
        public static final String CAR_NOTIFY_EVENT_VIDEO_RECORD_COMPLETE = "event_record_end";
        public static final String CAR_NOTIFY_LOW_BATTERY = "low_battery";
        public static final String CAR_NOTIFY_MOTION_DETECT = "motion_detected";
        public static final String CAR_NOTIFY_OPEN_LIGHT = "open_light";
        public static final String CAR_NOTIFY_PARKING_VIDEO_RECORD_COMPLETE = "parking_record_end";
        public static final String CAR_NOTIFY_POWER_OFF = "power_off";
        public static final String CAR_NOTIFY_SHORT_VIDEO_RECORD_COMPLETE = "small_video_end";
    }

    /**
     * Media type names as strings, one for each kind of file: normal video, event video and photo.
     */
    public static class CarMediaType {
        public static final String CAR_MEDIA_TYPE_EVENT_VIDEO = "event";
        public static final String CAR_MEDIA_TYPE_NORMAL_VIDEO = "normal";
        public static final String CAR_MEDIA_TYPE_PHOTO = "photo";
    }

    /**
     * Platform identifier held as a string.
     */
    public static class CarPlatform {
        public static final String AMBA_A12 = "A12";
    }
}
