/*
 * Drives a remote device through the native CarControl library and delivers its replies to app
 * listeners. Command methods queue work on one background thread, which calls the native
 * SendCommand with a sized reply buffer and hands the bytes to MsgHandler for JSON parsing.
 * Heartbeat and notification methods flip IsConnected, reset DeviceInfo and post to listeners held
 * by weak references. All listener calls go through one Handler, so they run on the Looper thread
 * that first loaded this class. Thumbnail loops share the command thread and a stop flag, and
 * store frames through CacheManager; setParam must run before any queued task, since tasks read
 * m_ip and m_port when they execute.
 */
package cn.renlario.httpcontrolutil;

import android.os.Handler;
import android.util.Log;

import cn.renlario.aonicardv.bean.FileBean;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class CarControl {
    private static String TAG = CarControl.class.getSimpleName();
    static
    {
        // Runs once when the class is first loaded, so every native method below links against
        // this library; if it cannot be loaded, class initialization fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("CarControl");
    }

    /**
     * Built by thumbnailMediaInfoParse from the '|'-separated thumbnail header; cache_path comes
     * from CacheManager.getCachePath(raw_path), not from the device.
     */
    public static class CarDvThumbnailMediaInfo {
        public String raw_path = null;
        public String cache_path = null;
        public long size = 0;
        public String file_time = null;
        public String resolution = null;
        public int fps = 0;
        public long duration = 0;
        public String thumb_type = null;
        @Override
        public String toString() {
            // A positive duration selects the video form, e.g. file_time T, resolution R, duration
            // 60, size 1000 and fps 30 give "T,R,60,1000,30"; otherwise the photo form "T,1000,R"
            // is used.
            if (duration > 0) {
                return String.format(Locale.US, "%s,%s,%d,%d,%d",
                        file_time,
                        resolution,
                        duration,
                        size,
                        fps);
            } else {
                return String.format(Locale.US, "%s,%d,%s",
                                file_time,
                                size,
                                resolution);
            }
        }
    }

    /**
     * Parses a JSON notification on the Handler thread rather than the caller's thread, so a
     * malformed message is only logged and never reaches the caller.
     */
    private static void CallJavaNotification(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    NotificationInfo notification_info = new NotificationInfo();
                    // JSONObject throws for text that is not a JSON object; the catch below logs
                    // it and no listener is called.
                    JSONObject jsStructure = new JSONObject(msg);
                    if(jsStructure.has("type"))
                        notification_info.type = jsStructure.getString("type");
                    if(jsStructure.has("param"))
                        notification_info.param = jsStructure.getString("param");
                    // The listener is re-read through the weak reference at run time, so one that
                    // was garbage-collected is simply skipped.
                    if (mGuiNotificaionWeakReference != null && mGuiNotificaionWeakReference.get() != null) {
                        ((OnNotificationHandler) mGuiNotificaionWeakReference.get()).OnNotication(notification_info);
                    }
                    // Runs after the listener, so a "disconnect" notification is reported first
                    // and then stops the heartbeat; if "type" was absent, type is still null here
                    // and the exception lands in the catch after the listener has already run.
                    if(notification_info.type.equals("disconnect")){
                        HeartBeatStop();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "CallJavaNotification: " + e.getMessage());
                }
            }
        });

    }

    private static void CallBindSocketToWifiNetwork(int socket) {
        // Passes the raw socket number straight to SocketUtils with no checks here.
        SocketUtils.bindSocketToWifiNetwork(socket);
    }

    private static void CallJavaHeartBeatConnectFail() {
        // The flag is cleared on the calling thread before posting, so SendCommand rejects new
        // commands even before the listener hears of the failure.
        IsConnected.set(false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnHeartBeatCallBackWeakReference != null && mOnHeartBeatCallBackWeakReference.get() != null) {
                    ((OnHeartBeatCallBack) mOnHeartBeatCallBackWeakReference.get()).OnHeartBeatConnectFail();
                }
            }
        });
    }
    private static void CallJavaHeartBeatDisconnect() {
        IsConnected.set(false);
        // Unlike the connect-fail path, a disconnect also drops every cached device field back to
        // its defaults, so DeviceInfo must be refetched after reconnecting.
        DeviceInfo.reset();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnHeartBeatCallBackWeakReference != null && mOnHeartBeatCallBackWeakReference.get() != null) {
                    ((OnHeartBeatCallBack) mOnHeartBeatCallBackWeakReference.get()).OnHeartBeatDisconnect();
                }
            }
        });
    }
    private static void CallJavaHeartBeatConnectOk() {
        // Setting the flag opens SendCommand and the thumbnail loops, and makes HeartBeatStart
        // return -1 without calling native code.
        IsConnected.set(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnHeartBeatCallBackWeakReference != null && mOnHeartBeatCallBackWeakReference.get() != null) {
                    ((OnHeartBeatCallBack) mOnHeartBeatCallBackWeakReference.get()).OnHeartBeatConnectOK();
                }
            }
        });
    }
    private static native int StartHeart(String ip, int port, String ip_left, String ip_right);

    private static native int StopHeart();

    /**
     * Only stores the address; every command and thumbnail task reads these fields when it runs,
     * not when it is queued, and the method always returns 0.
     */
    public static int setParam(String ip, int port) {
        m_ip = ip;
        m_port = port;
        return 0;
    }
    /**
     * The Java side reads the reply length from rspLen[0] and the reply bytes from rspBuffer; the
     * int result is passed on unchanged as the transport rval.
     */
    private static native int SendCommand(String ip, int port, int msg_id, String param1, String param2, String param3, byte[] rspBuffer, int rspBufSize, int[] rspLen);

    private static native int SendData(String str, int len);

    private static native int SetDataParam(String str, int len);

    /**
     * Runs on the single command thread and returns 0 on success or -1 if any decoding or parsing
     * step threw. Device-info replies are always parsed and stored in DeviceInfo; other replies
     * are parsed only when a callback exists and the transport result is not negative.
     */
    private static int MsgHandler(int msg_id, int rval, byte[] rspBuf, int rspLen, OnCarControlCallback callback) {
        try {
            CommandResponseInfo rsp_info = new CommandResponseInfo();
            // This branch parses even when rval is negative; an empty or partial reply then fails
            // JSON parsing and takes the catch path below.
            if (msg_id == CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_DEVICE_INFO) { // device info
                String str = new String(rspBuf, 0, rspLen, "UTF-8");
                JSONObject jsStructure = new JSONObject(str);
                Logger.logError("llcDebug","----obj---:"+jsStructure.toString());
                // Only msg_id goes into rsp_info; every other field is written to the static
                // DeviceInfo, and absent keys keep their earlier values, so listeners must read
                // DeviceInfo after the callback.
                if(jsStructure.has("msg_id"))
                    rsp_info.msg_id = jsStructure.getInt("msg_id");
                if(jsStructure.has("brand"))
                    DeviceInfo.brand = jsStructure.getString("brand");
                if(jsStructure.has("model"))
                    DeviceInfo.model = jsStructure.getString("model");
                if(jsStructure.has("chip"))
                    DeviceInfo.chip = jsStructure.getString("chip");
                if(jsStructure.has("fw_ver"))
                    DeviceInfo.fw_version = jsStructure.getString("fw_ver");
                if(jsStructure.has("sn"))
                    DeviceInfo.device_sn = jsStructure.getString("sn");
                if(jsStructure.has("build_time"))
                    DeviceInfo.build_time = jsStructure.getString("build_time");
                if(jsStructure.has("rtsp_url"))
                    DeviceInfo.rtsp_url = jsStructure.getString("rtsp_url");
                if(jsStructure.has("rear_rtsp_url"))
                    DeviceInfo.rear_rtsp_url = jsStructure.getString("rear_rtsp_url");
                if(jsStructure.has("rear"))
                    DeviceInfo.rear = jsStructure.getString("rear");
                if(jsStructure.has("record_status"))
                    DeviceInfo.record_status = jsStructure.getInt("record_status");
                if(jsStructure.has("file_server_port"))
                    DeviceInfo.file_server_port = jsStructure.getString("file_server_port");
                if(jsStructure.has("online_play"))
                    DeviceInfo.online_play = jsStructure.getInt("online_play");
                if(jsStructure.has("support_gps"))
                    DeviceInfo.support_gps = jsStructure.getInt("support_gps");
                if(jsStructure.has("get_thumb_on_rec"))
                    DeviceInfo.get_thumb_on_rec = jsStructure.getInt("get_thumb_on_rec");
                if(jsStructure.has("ota_path"))
                    DeviceInfo.ota_path = jsStructure.getString("ota_path");
                // The callback here gets the transport rval; the reply's own "rval" key is not
                // read on this path.
                if (callback != null) {
                    guiCommandHandler(callback, rval, rsp_info);
                }
            } else {
                // Without a callback the reply is never decoded, so a bad body cannot raise an
                // error here.
                if (callback != null) {
                    // With a negative transport result the body is not parsed and only the
                    // requested msg_id is reported.
                    if (rval < 0) {
                        rsp_info.msg_id = msg_id;
                        guiCommandHandler(callback, rval, rsp_info);
                    } else {
                        String str = new String(rspBuf, 0, rspLen, "UTF-8");
                        JSONObject jsStructure = new JSONObject(str);
                        Log.e(TAG,"------obj: " + jsStructure.toString());
                        if(jsStructure.has("msg_id"))
                            rsp_info.msg_id = jsStructure.getInt("msg_id");
                        if(jsStructure.has("rval"))
                            rsp_info.rval =jsStructure.getInt("rval");
                        if(jsStructure.has("param"))
                            rsp_info.param = jsStructure.getString("param");
                        if(jsStructure.has("type"))
                            rsp_info.type = jsStructure.getString("type");
                        if(jsStructure.has("event_param"))
                            rsp_info.event_param = jsStructure.getString("event_param");
                        // A negative device-side rval is also reported to the global error
                        // handler; both are posted to the same Handler, so OnError runs before
                        // OnCommandCallback.
                        if(rsp_info.rval < 0){
                            guiErrorHandler(rsp_info.rval);
                        }
                        guiCommandHandler(callback, rval, rsp_info);
                        // Asks the runtime for a collection after each parsed reply, which may be
                        // a large buffer such as a 1 MiB file list.
                        System.gc();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, e.g. invalid UTF-8, a non-object reply or getInt on a non-number, still
            // reaches the callback, but with default info (msg_id -1, rval -1) and the transport
            // rval as error code.
            guiCommandHandler(callback, rval, new CommandResponseInfo());
            System.gc();
            return -1;
        }

        return 0;
    }

    public static int setGuiErrorHandler(OnCarErrorHandler handler) {
        // Only a weak reference is kept, so the caller must hold the handler strongly or it stops
        // receiving errors.
        mGuiErrorHandlerWeakReference = new WeakReference<>(handler);
        return 0;
    }

    /**
     * Always returns 0; the null check happens inside the posted task, so a null callback only
     * costs one empty post.
     */
    private static int guiCommandHandler(OnCarControlCallback callback, final int rval, final CommandResponseInfo rspInfo) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    Log.e("----------", "-------code-------:"+rval);
                    Log.e("----------", "-------info-------:"+rspInfo.toString());
                    callback.OnCommandCallback(rval, rspInfo);
                }
            }
        });
        return 0;
    }

    /**
     * Ten worker threads store MP4 thumbnails off the command thread, so a slow conversion does
     * not hold back queued commands.
     */
    private static ExecutorService convertIdr2JpgThreadPool = Executors.newFixedThreadPool(10);

    /**
     * Serializes every command and thumbnail loop, in submission order; a long thumbnail loop
     * delays commands queued behind it.
     */
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set only by the heartbeat methods above; SendCommand and the thumbnail methods check it
     * before sending.
     */
    public static AtomicBoolean IsConnected = new AtomicBoolean(false);

    /**
     * 1 while a thumbnail loop runs and 0 otherwise; cleared by doStopGetThumbnail, by each new
     * thumbnail request and by the loop itself when it finishes.
     */
    private static AtomicInteger get_thumbnail_run = new AtomicInteger(0);

    private static void guiErrorHandler(final int error_code) {
        // Nothing is posted when no error handler was registered, so errors are dropped silently
        // in that case.
        if (mGuiErrorHandlerWeakReference != null && mGuiErrorHandlerWeakReference.get() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((OnCarErrorHandler) mGuiErrorHandlerWeakReference.get()).OnError(error_code);
                }
            });

        }
    }

    /**
     * Raw reference; the value is cast to OnCarErrorHandler at each use.
     */
    private static WeakReference mGuiErrorHandlerWeakReference;
    public interface OnCarControlCallback {
        void OnCommandCallback(int error_code, CommandResponseInfo cmdInfo);
    }

    public interface OnCarErrorHandler {
        void OnError(int error_code);
    }

    public interface OnHeartBeatCallBack {
        void OnHeartBeatConnectFail();
        void OnHeartBeatDisconnect();
        void OnHeartBeatConnectOK();
    }

    /**
     * index is the position in the file list passed to doGetPhotoThumbnail or doGetVideoThumbnail,
     * not a position in idx_array.
     */
    public interface OnCardvThumbnailCallback {
        void OnThumbnailGetted(int index);
    }

    /**
     * The -1 and null defaults remain for any key missing from the reply, and are what the
     * callback sees after a parse failure.
     */
    public static class CommandResponseInfo {
        public int msg_id = -1;
        public int rval = -1;
        public String type = null;
        public String param = null;
        public String event_param = null;
        @Override
        public String toString() {
            return String.format(Locale.US, "msg_id=%d,rval=%d,type=%s,param=%s,event_param=%s",
                    msg_id,
                    rval,
                    type,
                    param,
                    event_param
            );
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class; loading it
     * on a thread without a Looper makes this constructor throw.
     */
    private static Handler handler = new Handler();

    /**
     * Null and -1 until setParam is called; they are passed to native code as they are.
     */
    private static String m_ip = null;
    private static int m_port = -1;

    public static int HeartBeatStart(String gw_ip, int gw_port, String local_ip_wlan0, String local_ip_rndis0) {
        // Returns -1 without touching native code while a connection is marked up; otherwise
        // returns whatever StartHeart returns.
        if (IsConnected.get()) {
            return -1;
        }
        return StartHeart(gw_ip, gw_port, local_ip_wlan0, local_ip_rndis0);
    }

    public static int HeartBeatStop() {
        return StopHeart();
    }


    /**
     * The shorter overloads pass null for each missing parameter.
     */
    private static int SendCommand(int msg_id, OnCarControlCallback m_callback) {
        return SendCommand(msg_id, null, null, null, m_callback);
    }

    private static int SendCommand(int msg_id, String param1, OnCarControlCallback m_callback) {
        return SendCommand(msg_id, param1, null, null, m_callback);
    }

    private static int SendCommand(int msg_id, String param1, String param2, OnCarControlCallback m_callback) {
        return SendCommand(msg_id, param1, param2, null, m_callback);
    }

    /**
     * Returns 0 once queued, not the command result, which arrives only through the callback; it
     * returns -1 and reports ERROR_CODE_APP_NOT_CONNECTED when disconnected.
     */
    private static int SendCommand(final int msg_id, final String param1, final String param2, final String param3, final OnCarControlCallback m_callback) {
        // 获取wifi密码的命令在未连接时也允许发送
        if (msg_id != CarControlCommand.CAR_CONTROL_COMMAND_GET_WIFI_PASSWORD && !IsConnected.get()) {
            guiErrorHandler(CarControlCommand.CarControlErrorCode.ERROR_CODE_APP_NOT_CONNECTED);
            return -1;
        }
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // File lists get a 1 MiB reply buffer and all other commands 2 KiB; a fresh buffer
                // is made per command, so tasks never share one.
                int maxRespLen = (msg_id == CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_FILE_LIST ? 1024*1024 : 2*1024);
                byte[] respBuf = new byte[maxRespLen];
                // One-element array used as an out parameter for the reply length.
                int[] respLen = new int[1];
                int rval = SendCommand(m_ip, m_port, msg_id, param1, param2, param3, respBuf, respBuf.length, respLen);
                MsgHandler(msg_id, rval, respBuf, respLen[0],m_callback);
            }
        });
        return 0;
    }


    /**
     * The reply holds a text header ending at the first ',' within its first 128 bytes, followed
     * by image bytes. E.g. a comma at index 40 gives header bytes 0..39, with data at offset 41
     * and length respLen - 41.
     */
    private static void thumbnailInfoParseHandler( OnCardvThumbnailCallback callback,final int index, byte[] respBuf, final int respLen) {
        CarDvThumbnailMediaInfo mediaInfo = null;
        try {
            // 头部信息以','结尾，其后为缩略图数据
            for (int i = 0; i < 2*64 ; i++) {
                if (respBuf[i] == ',') {
                    String head = new String(respBuf, 0, i, "UTF-8");
                    mediaInfo = thumbnailMediaInfoParse(head);
                    if (mediaInfo != null) {
                        // MP4 entries are converted on the pool and the method returns early, so
                        // the callback comes from the pool task once the cache file exists.
                        if (mediaInfo.raw_path.endsWith(".MP4")) {
                             final byte[] frameData = new byte[respLen];
                             final int dataOffset = i + 1;
                             // The copy is needed because the thumbnail loop reuses respBuf for
                             // its next request while this pool task is still pending.
                             System.arraycopy(respBuf, 0, frameData, 0, respLen);
                             final CarDvThumbnailMediaInfo tempMediaInfo = mediaInfo;
                             convertIdr2JpgThreadPool.execute(new Runnable() {
                                 @Override
                                 public void run() {
                                     CacheManager.saveToCache(frameData, dataOffset, respLen - dataOffset, tempMediaInfo);
                                     File f = new File(tempMediaInfo.cache_path);
                                     if (f.exists()) {
                                         guiThumbnailCallback(callback, index);
                                     }
                                 }
                             });
                             return;
                        } else {
                            // Other entries are saved synchronously from the shared buffer, which
                            // is safe because the loop waits for this call to return.
                            CacheManager.saveToCache(respBuf, i + 1, respLen - i - 1, mediaInfo);
                        }
                    }
                    break;
                }
            }
            // If no ',' was found, or the header did not parse, mediaInfo is null and the
            // exception is swallowed below, so that index gets no callback.
            File f = new File(mediaInfo.cache_path);
            // The callback fires only when saving left a file at cache_path.
            if (f.exists()) {
                guiThumbnailCallback(callback, index);
            }
        } catch (Exception e) {}
    }

    private static void guiThumbnailCallback(final OnCardvThumbnailCallback callback, final int index) {
        // A null callback still lets thumbnails be cached, only without notification.
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.OnThumbnailGetted(index);
                }
            });
        }
    }

    /**
     * Splits on '|', e.g. "T|/a.MP4|1024|R|F|30|60" gives thumb_type T, raw_path /a.MP4, size
     * 1024, resolution R, file_time F, fps 30 and duration 60. With five fields, fps and duration
     * stay 0, so toString uses the photo form.
     */
    private static CarDvThumbnailMediaInfo thumbnailMediaInfoParse(String str) {
        String[] splitArr = str.split("\\|");
        if (splitArr.length < 4) {
            return null;
        }

        try {
            CarDvThumbnailMediaInfo mediaInfo = new CarDvThumbnailMediaInfo();
            mediaInfo.thumb_type = splitArr[0];
            mediaInfo.raw_path = splitArr[1];
            mediaInfo.size = Long.valueOf(splitArr[2]);
            mediaInfo.resolution = splitArr[3];
            mediaInfo.cache_path = CacheManager.getCachePath(mediaInfo.raw_path);
            mediaInfo.file_time = splitArr[4];
            if (splitArr.length > 5) {
                mediaInfo.fps = Integer.valueOf(splitArr[5]);
                mediaInfo.duration = Long.valueOf(splitArr[6]);
            }
            return mediaInfo;
        } catch (Exception e) {
            Log.e(TAG, "thumbnailMediaInfoParse: " + e.getMessage());
            return null;
        }
    }

    private static WeakReference mOnHeartBeatCallBackWeakReference;
    /**
     * Weakly held like the other listeners; the caller must keep its own strong reference.
     */
    public static void setOnHeartBeatCallBack(OnHeartBeatCallBack callback) {
        mOnHeartBeatCallBackWeakReference = new WeakReference<>(callback);
    }

    private static WeakReference mGuiNotificaionWeakReference;
    public static int setGuiNotificationHandler(OnNotificationHandler eventHandler) {
        mGuiNotificaionWeakReference = new WeakReference<>(eventHandler);
        return 0;
    }

    public interface OnNotificationHandler {
        void OnNotication(NotificationInfo event);
    }

    public static class NotificationInfo{
        public String type;
        public String param;
        public String event_param;
    }

    /**
     * Process-wide static state, written by MsgHandler on the command thread and cleared by
     * CallJavaHeartBeatDisconnect, then read from any thread.
     */
    public static class DeviceInfo{
        public static String chip;
        public static String model;
        public static String brand;
        public static String fw_version;
        public static String device_sn;
        public static String build_time;
        public static String rtsp_url;
        public static String rear_rtsp_url;
        public static String rear;
        public static String file_server_port;
        public static String ota_path;
        /**
         * These three defaults of 1 are restored by reset, so they hold until a device-info reply
         * says otherwise.
         */
        public static int get_thumb_on_rec = 1;
        public static int online_play = 1;
        public static int support_gps = 1;
        public static int record_status;

        public static void reset() {
            chip = null;
            model = null;
            brand = null;
            fw_version = null;
            device_sn = null;
            build_time = null;
            rtsp_url = null;
            rear_rtsp_url = null;
            rear = null;
            file_server_port = null;
            ota_path = null;
            get_thumb_on_rec = 1;
            online_play = 1;
            support_gps = 1;
            record_status = 0;
        }

        @Override
        public String toString() {
            return "DeviceInfo{" +
                    "chip='" + chip + '\'' +
                    ", model=" + model  +
                    ", brand=" + brand  +
                    ", fw_version=" + fw_version  +
                    ", device_sn=" + device_sn  +
                    ", build_time=" + build_time  +
                    ", rtsp_url=" + rtsp_url  +
                    ", rear_rtsp_url=" + rear_rtsp_url +
                    ", rear=" + rear  +
                    ", file_server_port=" + file_server_port +
                    ", ota_path=" + ota_path  +
                    ", get_thumb_on_rec=" + get_thumb_on_rec +
                    ", online_play=" + online_play  +
                    ", support_gps=" + support_gps  +
                    ", record_status=" + record_status +
                    '}';
        }
    }

    public static int doRecordShortVideo(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_RECORD_SMALL_VIDEO, rsp_handler);
    }

    public static int doTakePhoto(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_TAKE_PHOTO, rsp_handler);
    }

    public static int doFormatTFCard(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_FORMAT, rsp_handler);
    }

    public static int doDefaultSetting(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_DEFAULT_SETTING, rsp_handler);
    }

    /**
     * Clearing the flag first ends any loop already running at its next check; the new task sets
     * it back to 1 only when it starts. Returns -1 with an error report when disconnected, -1
     * without one for null or empty inputs, and 0 once queued.
     */
    public static int doGetPhotoThumbnail(final List<? extends FileBean> photoList, final List<Integer> idx_array, final OnCardvThumbnailCallback rsp_handler) {
        get_thumbnail_run.set(0);
        if (!IsConnected.get()) {
            guiErrorHandler(CarControlCommand.CarControlErrorCode.ERROR_CODE_APP_NOT_CONNECTED);
            return -1;
        }
        if (photoList == null || photoList.size() <= 0 || idx_array == null || idx_array.size() <= 0) {
            return -1;
        }
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                get_thumbnail_run.set(1);
                // One 32 KiB buffer is reused for every photo in the loop; video thumbnails below
                // use 1 MiB.
                byte[] respBuffer = new byte[32*1024];
                int[] respLen = new int[1];
                for (int i = 0; i < idx_array.size(); i++) {
                    int idx = idx_array.get(i);
                    // Indices past the end of the list are skipped rather than ending the loop.
                    if (idx >= photoList.size()) {
                        continue;
                    }
                    // Checked before each request, so doStopGetThumbnail or a disconnect stops the
                    // loop between requests, never during one.
                    if (!IsConnected.get() || get_thumbnail_run.get()==0) {
                        break;
                    }
                    // Entries already in the cache are skipped, and their callback is not sent
                    // again.
                    if (!CacheManager.checkCacheExist(photoList.get(idx).getPath())) {
                        int rval = -1;
                        if (IsConnected.get() && get_thumbnail_run.get()!=0) {
                            rval = SendCommand(m_ip, m_port, CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_THUMB, photoList.get(idx).getPath(), null, null, respBuffer, respBuffer.length, respLen);
                        } else {
                            break;
                        }
                        // A failed request is skipped silently and the loop moves on to the next
                        // index.
                        if (rval >= 0) {
                            thumbnailInfoParseHandler(rsp_handler, idx, respBuffer, respLen[0]);
                        }
                    }
                }
                get_thumbnail_run.set(0);
            }
        });
        return 0;
    }

    /**
     * Same flow as doGetPhotoThumbnail, but with a 1 MiB reply buffer to hold video frames.
     */
    public static int doGetVideoThumbnail(final List<? extends FileBean> videoList, final List<Integer> idx_array, final OnCardvThumbnailCallback rsp_handler) {
        get_thumbnail_run.set(0);
        if (!IsConnected.get()) {
            guiErrorHandler(CarControlCommand.CarControlErrorCode.ERROR_CODE_APP_NOT_CONNECTED);
            return -1;
        }
        if (videoList == null || videoList.size() <= 0 || idx_array == null || idx_array.size() <= 0) {
            return -1;
        }
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                get_thumbnail_run.set(1);
                byte[] respBuffer = new byte[1024*1024];
                int[] respLen = new int[1];
                for (int i = 0; i < idx_array.size(); i++) {
                    int idx = idx_array.get(i);
                    if (idx >= videoList.size()) {
                        continue;
                    }
                    if (!IsConnected.get() || get_thumbnail_run.get()==0) {
                        break;
                    }
                    if (!CacheManager.checkCacheExist(videoList.get(idx).getPath())) {
                        int rval = -1;
                        if (IsConnected.get() && get_thumbnail_run.get()!=0) {
                            rval = SendCommand(m_ip, m_port, CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_THUMB, videoList.get(idx).getPath(), null, null, respBuffer, respBuffer.length, respLen);
                        } else {
                            break;
                        }
                        if (rval >= 0) {
                            thumbnailInfoParseHandler(rsp_handler, idx, respBuffer, respLen[0]);
                        }
                    }
                }
                get_thumbnail_run.set(0);
            }
        });
        return 0;
    }

    public static int doGetDeviceInfo(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_DEVICE_INFO, rsp_handler);
    }

    public static int doGetAllSettings(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_ALL_SETTINGS, rsp_handler);
    }

    public static int doSetSettingItemValue(String name, String value, OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_SET_SETTING_ITEM, name, value, rsp_handler);
    }

    public static int doGetSettingItemValue(String name, OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_SETTING_ITEM, name, rsp_handler);
    }

    public static int doGetFileList(String filter_type, OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_FILE_LIST, filter_type, rsp_handler);
    }

    public static int doModifyWifiSetting(String ssid, OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_SET_WIFI_SETTING, ssid, rsp_handler);
    }

    public static int doModifyWifiSetting(String ssid, String pwd, OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_SET_WIFI_SETTING, ssid, pwd, rsp_handler);
    }

    public static int doGetSdCardSpace(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_GET_CARD_SPACE, rsp_handler);
    }

    /**
     * The only command SendCommand lets through while IsConnected is false.
     */
    public static int doGetWifiPassword(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_GET_WIFI_PASSWORD, rsp_handler);
    }

    public static int  doGetSmallRecordStatus(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.APPHTTP_CONTROL_ID_GET_SMALL_RECORD_STATUS, rsp_handler);
    }

    public static int doOnOffRtsp(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_ON_OFF_RTSP, rsp_handler);
    }

    public static int doStartRtsp(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_START_RTSP, rsp_handler);
    }

    public static int doStopRtsp(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_STOP_RTSP, rsp_handler);
    }

    public static int doStopAccessFiles(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_END_ACCESS_FILES, rsp_handler);
    }

    /**
     * Joins 1 to 10 names with commas, e.g. [a, b, c] becomes "a,b,c"; any other count returns -1
     * without calling the error handler.
     */
    public static int doDeleteFile(String fileType, List<String> files, OnCarControlCallback rsp_handler) {
        StringBuilder sBuilder = new StringBuilder();
        if(files == null || files.size() <= 0 || files.size()  > 10){
            Log.e(TAG, "doDeleteFile: param error");
            return -1;
        }
        for(int i =0; i < files.size() ; i++){
            sBuilder.append(files.get(i));
            if(i == files.size()-1)
                break;
            sBuilder.append(",");
        }
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_DELETE_FILE, fileType, sBuilder.toString(), rsp_handler);
    }

    public static int doGetVideoSettingInfo(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_GET_VIDEO_SETTING_INFO, rsp_handler);
    }

    /**
     * Sends directly on the caller's thread through SendData, with no IsConnected check, unlike
     * the queued commands.
     */
    public static int sendGpsData(String timeStr, String garbled) {
        // Nothing is sent while the model is unknown or for models starting with "NT"; returns -1.
        if(DeviceInfo.model == null || DeviceInfo.model.startsWith("NT")){
            return -1;
        }
        // 每个字符编码为4位十六进制
        StringBuilder sBuilder = new StringBuilder();
        int len = garbled.length();
        for(int i =0; i < len; i++) {
            // Pads each UTF-16 unit to four hex digits, e.g. 'A' gives "0000"+"41", whose last
            // four characters are "0041", so "A" becomes "GPS:"+timeStr+"|0041".
            String ch = "0000" + Integer.toHexString(garbled.charAt(i));
            sBuilder.append(ch.substring(ch.length()-4));
        }
        String gpsTag = "GPS:"+timeStr+"|"+sBuilder.toString();
        // The length passed is the Java char count of the whole tag.
        return SendData(gpsTag, gpsTag.length());
    }

    public static int setDataParam(String type, int time) {
        return SetDataParam(type, time);
    }

    public static void doStopGetThumbnail() {
        // Only ends the loop at its next check; a request in progress and pending pool conversions
        // still finish and may call back.
        get_thumbnail_run.set(0);
    }

    public static int doSetLiveResolution(String mode, OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.APPHTTP_CONTROL_ID_SET_LIVE_RESOLUTION, mode, rsp_handler);
    }

    public static int doGetLiveResolution(OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.APPHTTP_CONTROL_ID_GET_LIVE_RESOLUTION, rsp_handler);
    }

    public static int doVerifyMd5(String filePath, OnCarControlCallback rsp_handler) {
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_SEND_FIREWARE_MD5, filePath, rsp_handler);
    }

    public static int doSetDevicesModel(final String mode, OnCarControlCallback rsp_handler) {
        Logger.logError("llcTest0914","----------doSetDevicesModel---model:"+mode);
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_SET_DEVICE_MODEL, mode, rsp_handler);
    }

    /**
     * Same joining and 1-to-10 limit as doDeleteFile, sent with the move command.
     */
    public static int doMoveFile(String type, List<String> files, OnCarControlCallback rsp_handler) {
        StringBuilder sBuilder = new StringBuilder();
        if(files == null || files.size() <= 0 || files.size()  > 10){
            Log.e(TAG, "doMoveFile: param error");
            return -1;
        }
        for(int i =0; i < files.size() ; i++){
            sBuilder.append(files.get(i));
            if(i == files.size()-1)
                break;
            sBuilder.append(",");
        }
        return SendCommand(CarControlCommand.CAR_CONTROL_COMMAND_ID_MOVE_FILE, type, sBuilder.toString(), rsp_handler);
    }

}
