/*
 * Stand-in for the Wi-Fi dash camera that the app drives (the real one is hardware at
 * 192.168.42.1; this one lives on 127.0.0.1 only). JDK-only, one file. Run it alone with
 *     java stubs/camera/camera/CameraStub.java [sdDir]
 * or start it in-process from tests: CameraStub cam = CameraStub.start(sdDir); ... cam.stop();
 *
 * What it serves (ports from system properties, defaults are the app's):
 *  - camera.cmdPort (80): HTTP commands in the request format of the stand-in libCarControl
 *    (stubs/native/CarControl.c): GET /cmd?msg_id=<decimal>&p1=..&p2=..&p3=.. (params
 *    percent-encoded UTF-8, null ones left out). The reply body is JSON that always echoes
 *    "msg_id" and carries "rval" (0 ok, <0 error; -31 no SD card, -32 SD card error), and "param",
 *    "type", "event_param" as strings where they apply; thumbnails (0x0A) are binary
 *    "thumb_type|raw_path|size|resolution|file_time[|fps|duration],<jpeg bytes>" (HTTP 404 with
 *    a JSON body when the file is missing). Replies must fit the app's 2 KiB buffer (1 MiB for
 *    0x09 and video thumbnails, 32 KiB for photo thumbnails); they do.
 *    The same server takes POST uploads (the firmware upload of UploadThread: raw file + closing
 *    boundary; or a multipart form) and, when camera.filePort equals camera.cmdPort, serves files.
 *  - camera.filePort (= cmdPort): HTTP GET/HEAD of /tmp/SD0/<DIR>/<name> from the SD folder, with
 *    Content-Length and Range; reported as "file_server_port" in device info.
 *  - camera.heartbeatPort (3333): TCP heartbeat; connections are kept; every notification is one
 *    JSON line {"type":..,"param":..}\n pushed to all of them; lines from the phone are ignored.
 *  - camera.rtspPort (554): accepts TCP connections and answers RTSP requests minimally (no media).
 *  - camera.dataPort (9999): UDP, keeps what SendData sends.
 *  Other properties: camera.host (127.0.0.1, loopback only), camera.chip (NOVATEK), camera.model,
 *  camera.sn, camera.sdDir (default target/camera-sd), camera.log (true when run alone).
 *
 * Its SD card is a folder with NORMAL/, EVENT/ and PHOTO/ (paths /tmp/SD0/NORMAL/..., etc.);
 * a missing one is created and filled with generated samples (yyyyMMdd_HHmmss_NNN.MP4 / .JPG).
 * All answers are computed from its state: files, settings, Wi-Fi, clock, SD state.
 */
package camera;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public final class CameraStub {

    /** SD card states a test can switch to; commands that need the card answer -31 / -32. */
    public enum SdState { OK, MISSING, BAD }

    public static final String SD_PREFIX = "/tmp/SD0/";
    public static final String NORMAL = "NORMAL", EVENT = "EVENT", PHOTO = "PHOTO";
    public static final int RVAL_NO_SD = -31, RVAL_SD_ERROR = -32;
    public static final String FIRMWARE_FILE = "FW_UPDATE.BIN";
    public static final String FIRMWARE_NOTIFICATION = "firmware_update";

    private static final Pattern FILE_NAME = Pattern.compile("(\\d{8})_(\\d{6})_(\\d{3})\\.(MP4|JPG)");
    private static final int FPS = 30;

    /** key, default value, options (null: none). The order is the order of the 0x06 list. */
    private static final String[][] DEFAULT_SETTINGS = {
            {"mic", "on", "on,off"},
            {"beep_sound", "on", "on,off"},
            {"time", "auto", null},
            {"ev", "0", "-2,-1,0,1,2"},
            {"stamp", "time,speed", "time,speed,gps,driver_id"},
            {"driver_id", "", null},
            {"resolution", "1080P", "1440P,1080P,720P"},
            {"loop_recording", "3min", "1min,3min,5min"},
            {"parking_mode", "off", "off,low,medium,high"},
            {"gsensor", "medium", "off,low,medium,high"},
            {"flicker", "50Hz", "50Hz,60Hz"},
            {"language", "en", "en,zh"},
            {"auto_power_off", "off", "off,1min,3min"},
            {"volume", "medium", "off,low,medium,high"},
            {"tired_tip", "off", "off,2h,4h"},
            {"time_format", "ymd", "ymd,mdy,dmy"},
            {"lcd_auto_off", "1min", "off,30s,1min,3min"},
            {"image_quality", "fine", "fine,normal,economy"},
            {"screen_display", "front", "front,rear,pip"},
            {"tsr", "off", "on,off"},
            {"wb", "auto", "auto,daylight,cloudy,tungsten,fluorescent"},
            {"power_off_delay", "10s", "off,10s,30s"},
            {"record_mode", "normal", "normal,timelapse"},
            {"format_remind", "off", "off,15days,30days"},
            {"speed_unit", "kmh", "kmh,mph"},
            {"gps_format", "dd", "dd,dms"},
            {"overspeed", "off", "off,80,100,120"},
            {"ir_led", "auto", "auto,on,off"},
            {"rtsp_switch", "front", "front,rear"},
    };

    static {
        // Images are drawn off-screen; never reach for a display.
        if (System.getProperty("java.awt.headless") == null)
            System.setProperty("java.awt.headless", "true");
    }

    private static CameraStub current;

    // ---- configuration
    private final File sdDir;
    private final String host;
    private final int cmdPort, filePort, heartbeatPort, rtspPort, dataPort;
    private final boolean log;

    // ---- identity
    private final String brand = System.getProperty("camera.brand", "ACME");
    private final String model = System.getProperty("camera.model", "ACME-DVR-S1");
    private volatile String chip = System.getProperty("camera.chip", "NOVATEK");
    private final String sn = System.getProperty("camera.sn", "ACM2401310001");
    private final String fwVer = System.getProperty("camera.fwVer", "V1.2.3_20240131");
    private final String buildTime = "2024-01-31 09:30:00";

    // ---- state (guarded by this)
    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private final Map<String, String> options = new LinkedHashMap<String, String>();
    private String wifiSsid = System.getProperty("camera.ssid", "ACME-DVR-0001");
    private String wifiPassword = System.getProperty("camera.password", "12345678");
    private String liveResolution = "1";
    private String phoneModel;
    private boolean rtspOn = true;
    private volatile SdState sdState = SdState.OK;
    private long sdCapacity = Long.getLong("camera.sdCapacity", 31914983424L); // a 32 GB card
    private long clockOffsetMs;
    private int smallVideoSeconds = 10;
    private long smallVideoStart; // camera ms, 0 when idle
    private long eventStartMs; // real ms, 0 when idle
    private int eventSeconds;
    private final List<ScheduledFuture<?>> pending = new ArrayList<ScheduledFuture<?>>();

    // ---- observations for tests
    private final List<String> commandLog = new CopyOnWriteArrayList<String>();
    private final List<String> receivedData = new CopyOnWriteArrayList<String>();
    private final List<String> notifications = new CopyOnWriteArrayList<String>();
    private final AtomicInteger rtspConnections = new AtomicInteger();
    private volatile String lastUploadMd5;

    // ---- machinery
    private final List<Closeable> listeners = new CopyOnWriteArrayList<Closeable>();
    private final List<HeartbeatClient> heartbeatClients = new CopyOnWriteArrayList<HeartbeatClient>();
    private final List<Socket> openSockets = new CopyOnWriteArrayList<Socket>();
    private final ExecutorService pool = Executors.newCachedThreadPool(daemon("camera-conn"));
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("camera-timer"));
    private volatile boolean running;

    // =============================================================================================
    // Public API

    /** Starts the camera on the SD folder (created and filled with samples where missing),
     * replacing a camera already started in this JVM. Returns once every port listens. */
    public static synchronized CameraStub start(File sdDir) throws IOException {
        if (current != null)
            current.stop();
        CameraStub cam = new CameraStub(sdDir);
        try {
            cam.open();
        } catch (IOException e) {
            cam.stop();
            throw e;
        }
        current = cam;
        return cam;
    }

    /** Starts on camera.sdDir, default target/camera-sd. */
    public static CameraStub start() throws IOException {
        return start(new File(System.getProperty("camera.sdDir", "target/camera-sd")));
    }

    /** The camera last started in this JVM and not stopped, or null. */
    public static synchronized CameraStub current() {
        return current;
    }

    /** Closes every port and connection (heartbeat clients see the connection drop). */
    public void stop() {
        running = false;
        synchronized (this) {
            for (ScheduledFuture<?> f : pending)
                f.cancel(false);
            pending.clear();
        }
        for (Closeable c : listeners)
            closeQuietly(c);
        listeners.clear();
        for (HeartbeatClient c : heartbeatClients)
            closeQuietly(c.socket);
        heartbeatClients.clear();
        for (Socket s : openSockets)
            closeQuietly(s);
        openSockets.clear();
        timer.shutdownNow();
        pool.shutdownNow();
        synchronized (CameraStub.class) {
            if (current == this)
                current = null;
        }
        log("stopped");
    }

    public boolean isRunning() { return running; }
    public File sdDir() { return sdDir; }
    public String host() { return host; }
    public int cmdPort() { return cmdPort; }
    public int filePort() { return filePort; }
    public int heartbeatPort() { return heartbeatPort; }
    public int rtspPort() { return rtspPort; }
    public int dataPort() { return dataPort; }
    public String rtspUrl() { return "rtsp://" + host + ":" + rtspPort + "/live"; }
    public String otaPath() { return "http://" + host + ":" + cmdPort + "/?custom=1&file_upload&md5="; }
    public String fileUrl(String cameraPath) { return "http://" + host + ":" + filePort + cameraPath; }

    /** Pushes {"type":type,"param":param} (param left out when null) to every heartbeat client. */
    public void notifyClients(String type, String param) {
        Json j = new Json().str("type", type);
        if (param != null)
            j.str("param", param);
        pushNotification(j.toString());
    }

    /** Pushes one JSON line (no newline) to every heartbeat client. */
    public void pushNotification(String json) {
        notifications.add(json);
        log("notify " + json);
        byte[] line = (json + "\n").getBytes(StandardCharsets.UTF_8);
        for (HeartbeatClient c : heartbeatClients) {
            try {
                synchronized (c) {
                    OutputStream out = c.socket.getOutputStream();
                    out.write(line);
                    out.flush();
                }
            } catch (IOException e) {
                heartbeatClients.remove(c);
                closeQuietly(c.socket);
            }
        }
    }

    public int heartbeatClientCount() { return heartbeatClients.size(); }

    /** Closes every heartbeat connection, as when the camera drops off the Wi-Fi. */
    public void dropHeartbeatClients() {
        for (HeartbeatClient c : heartbeatClients)
            closeQuietly(c.socket);
        heartbeatClients.clear();
    }

    public void setSdState(SdState state) { sdState = state; }
    public SdState sdState() { return sdState; }

    public synchronized void setSdCapacity(long bytes) { sdCapacity = bytes; }

    /** Length of the short video that 0x03 records (10 s as on the camera). */
    public synchronized void setSmallVideoSeconds(int seconds) { smallVideoSeconds = seconds; }

    public void setChip(String chip) { this.chip = chip; }
    public String chip() { return chip; }
    public String sn() { return sn; }
    public String model() { return model; }
    public String fwVer() { return fwVer; }

    /** Starts an event (urgent) recording: event_record_start now, a new EVENT video and
     * event_record_end after the given seconds; 0x15 reports "elapsed,total" meanwhile. */
    public synchronized void startEventRecord(final int seconds) {
        eventStartMs = System.currentTimeMillis();
        eventSeconds = seconds;
        final long startCam = cameraNow();
        notifyClients("event_record_start", String.valueOf(seconds));
        schedule(new Runnable() {
            public void run() {
                synchronized (CameraStub.this) {
                    eventStartMs = 0;
                    if (sdState == SdState.OK)
                        newVideo(EVENT, startCam, seconds);
                }
                notifyClients("event_record_end", null);
            }
        }, seconds * 1000L);
    }

    public synchronized String setting(String key) { return settings.get(key); }
    public synchronized Map<String, String> settings() { return new LinkedHashMap<String, String>(settings); }
    public synchronized String wifiSsid() { return wifiSsid; }
    public synchronized String wifiPassword() { return wifiPassword; }
    public synchronized String liveResolution() { return liveResolution; }
    public synchronized String phoneModel() { return phoneModel; }
    public synchronized boolean isSmallVideoRecording() { return smallVideoStart != 0; }
    /** The camera's clock (the phone sets it with the "time" setting). */
    public synchronized long cameraNow() { return System.currentTimeMillis() + clockOffsetMs; }

    /** Every command received, as "0x09 p1=normal" etc., in order. */
    public List<String> commandLog() { return new ArrayList<String>(commandLog); }
    /** The msg_ids received, in order. */
    public List<Integer> receivedCommands() {
        List<Integer> ids = new ArrayList<Integer>();
        for (String s : commandLog)
            ids.add(Integer.parseInt(s.substring(2, s.indexOf(' ') < 0 ? s.length() : s.indexOf(' ')), 16));
        return ids;
    }
    public void clearCommandLog() { commandLog.clear(); }
    /** Notifications pushed so far (JSON lines), in order. */
    public List<String> notifications() { return new ArrayList<String>(notifications); }
    /** Strings received on the UDP data port. */
    public List<String> receivedData() { return new ArrayList<String>(receivedData); }
    public int rtspConnectionCount() { return rtspConnections.get(); }
    public File firmwareFile() { return new File(sdDir, FIRMWARE_FILE); }
    /** MD5 (lower case hex) of the last complete upload, or null. */
    public String lastUploadMd5() { return lastUploadMd5; }

    /** Files currently on the card in one folder (NORMAL, EVENT, PHOTO), newest first, as
     * camera paths. */
    public synchronized List<String> listFiles(String dir) {
        List<String> out = new ArrayList<String>();
        for (File f : filesIn(dir))
            out.add(cameraPath(f));
        return out;
    }

    /** Maps a camera path (/tmp/SD0/...) to its file in the SD folder, or null if outside it. */
    public File fileFor(String cameraPath) {
        if (cameraPath == null || !cameraPath.startsWith(SD_PREFIX))
            return null;
        try {
            File root = sdDir.getCanonicalFile();
            File f = new File(root, cameraPath.substring(SD_PREFIX.length())).getCanonicalFile();
            return f.toPath().startsWith(root.toPath()) && !f.equals(root) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Wipes the SD folder and fills it with the generated samples again. */
    public synchronized void resetSd() throws IOException {
        wipe(sdDir);
        ensureSd();
    }

    /** Settings, live resolution back to factory values (as 0x05). */
    public synchronized void resetSettings() {
        settings.clear();
        options.clear();
        for (String[] s : DEFAULT_SETTINGS) {
            settings.put(s[0], s[1]);
            if (s[2] != null)
                options.put(s[0], s[2]);
        }
        liveResolution = "1";
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("camera.log") == null)
            System.setProperty("camera.log", "true");
        final CameraStub cam = args.length > 0 ? start(new File(args[0])) : start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() { cam.stop(); }
        }));
        System.out.println("camera stub on " + cam.host + ": commands http " + cam.cmdPort + ", files http "
                + cam.filePort + ", heartbeat tcp " + cam.heartbeatPort + ", " + cam.rtspUrl() + ", data udp "
                + cam.dataPort + ", SD " + cam.sdDir.getAbsolutePath());
        Thread.sleep(Long.MAX_VALUE);
    }

    // =============================================================================================
    // Start-up

    private CameraStub(File sdDir) {
        this.sdDir = sdDir.getAbsoluteFile();
        this.host = System.getProperty("camera.host", "127.0.0.1");
        this.cmdPort = Integer.getInteger("camera.cmdPort", 80);
        this.filePort = Integer.getInteger("camera.filePort", cmdPort);
        this.heartbeatPort = Integer.getInteger("camera.heartbeatPort", 3333);
        this.rtspPort = Integer.getInteger("camera.rtspPort", 554);
        this.dataPort = Integer.getInteger("camera.dataPort", 9999);
        this.log = Boolean.parseBoolean(System.getProperty("camera.log", "false"));
        resetSettings();
    }

    private void open() throws IOException {
        InetAddress addr = InetAddress.getByName(host);
        // Any non-loopback host is refused, so this camera can be reached only from the same
        // machine, whereas the dash camera it imitates answers the phone over its own Wi-Fi
        // network.
        if (!addr.isLoopbackAddress())
            throw new IOException("camera stub binds to loopback addresses only, not " + host);
        ensureSd();
        running = true;
        listen(addr, cmdPort, "http", new ConnHandler() {
            public void handle(Socket s) throws IOException { serveHttp(s, true, filePort == cmdPort); }
        });
        if (filePort != cmdPort) {
            listen(addr, filePort, "files", new ConnHandler() {
                public void handle(Socket s) throws IOException { serveHttp(s, false, true); }
            });
        }
        listen(addr, heartbeatPort, "heartbeat", new ConnHandler() {
            public void handle(Socket s) throws IOException { serveHeartbeat(s); }
        });
        listen(addr, rtspPort, "rtsp", new ConnHandler() {
            public void handle(Socket s) throws IOException { serveRtsp(s); }
        });
        final DatagramSocket udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(addr, dataPort));
        listeners.add(udp);
        pool.execute(new Runnable() {
            public void run() {
                byte[] b = new byte[65536];
                while (running) {
                    DatagramPacket p = new DatagramPacket(b, b.length);
                    try {
                        udp.receive(p);
                    } catch (IOException e) {
                        return;
                    }
                    String s = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    receivedData.add(s);
                    log("data " + s);
                }
            }
        });
        log("listening; SD " + sdDir);
    }

    private interface ConnHandler {
        void handle(Socket s) throws IOException;
    }

    private void listen(InetAddress addr, int port, final String name, final ConnHandler h) throws IOException {
        final ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        try {
            ss.bind(new InetSocketAddress(addr, port), 50);
        } catch (IOException e) {
            ss.close();
            throw new IOException("camera stub: cannot listen on " + addr.getHostAddress() + ":" + port + " (" + name + "): " + e.getMessage(), e);
        }
        listeners.add(ss);
        pool.execute(new Runnable() {
            public void run() {
                while (running) {
                    final Socket s;
                    try {
                        s = ss.accept();
                    } catch (IOException e) {
                        return;
                    }
                    openSockets.add(s);
                    try {
                        pool.execute(new Runnable() {
                            public void run() {
                                try {
                                    h.handle(s);
                                } catch (IOException e) {
                                    // peer went away
                                } catch (RuntimeException e) {
                                    log(name + " error: " + e);
                                } finally {
                                    openSockets.remove(s);
                                    if (!(name.equals("heartbeat") && heartbeatClientsContain(s)))
                                        closeQuietly(s);
                                }
                            }
                        });
                    } catch (RuntimeException e) { // pool shut down
                        closeQuietly(s);
                        return;
                    }
                }
            }
        });
    }

    private boolean heartbeatClientsContain(Socket s) {
        for (HeartbeatClient c : heartbeatClients)
            if (c.socket == s)
                return true;
        return false;
    }

    // =============================================================================================
    // Heartbeat and RTSP

    private static final class HeartbeatClient {
        final Socket socket;
        HeartbeatClient(Socket socket) { this.socket = socket; }
    }

    private void serveHeartbeat(Socket s) throws IOException {
        HeartbeatClient c = new HeartbeatClient(s);
        heartbeatClients.add(c);
        log("heartbeat client connected " + s.getRemoteSocketAddress());
        try {
            InputStream in = s.getInputStream();
            byte[] b = new byte[4096];
            while (in.read(b) >= 0) {
                // the phone's heartbeat lines need no answer
            }
        } finally {
            heartbeatClients.remove(c);
            closeQuietly(s);
            log("heartbeat client gone");
        }
    }

    private void serveRtsp(Socket s) throws IOException {
        rtspConnections.incrementAndGet();
        log("rtsp connection " + s.getRemoteSocketAddress());
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        String session = Long.toHexString(System.nanoTime());
        for (;;) {
            List<String> lines = readHead(in);
            if (lines == null || lines.isEmpty())
                return;
            String[] rl = lines.get(0).split(" ");
            String method = rl[0];
            String cseq = header(lines, "CSeq");
            StringBuilder r = new StringBuilder("RTSP/1.0 200 OK\r\n");
            if (cseq != null)
                r.append("CSeq: ").append(cseq).append("\r\n");
            String body = "";
            if (method.equals("OPTIONS")) {
                r.append("Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN\r\n");
            } else if (method.equals("DESCRIBE")) {
                int[] wh = liveSize();
                body = "v=0\r\no=- 0 0 IN IP4 " + host + "\r\ns=live\r\nc=IN IP4 " + host + "\r\nt=0 0\r\n"
                        + "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=framesize:96 " + wh[0] + "-" + wh[1]
                        + "\r\na=control:track0\r\n";
                r.append("Content-Base: ").append(rtspUrl()).append("/\r\nContent-Type: application/sdp\r\n");
            } else if (method.equals("SETUP")) {
                String t = header(lines, "Transport");
                r.append("Transport: ").append(t == null ? "RTP/AVP/TCP;unicast;interleaved=0-1" : t).append("\r\n");
                r.append("Session: ").append(session).append("\r\n");
            } else if (method.equals("PLAY") || method.equals("PAUSE") || method.equals("TEARDOWN")) {
                r.append("Session: ").append(session).append("\r\n");
            } else {
                r = new StringBuilder("RTSP/1.0 405 Method Not Allowed\r\n");
                if (cseq != null)
                    r.append("CSeq: ").append(cseq).append("\r\n");
            }
            byte[] bb = body.getBytes(StandardCharsets.UTF_8);
            r.append("Content-Length: ").append(bb.length).append("\r\n\r\n");
            out.write(r.toString().getBytes(StandardCharsets.UTF_8));
            out.write(bb);
            out.flush();
            if (method.equals("TEARDOWN"))
                return;
        }
    }

    private synchronized int[] liveSize() {
        if ("0".equals(liveResolution))
            return new int[] {640, 360};
        if ("2".equals(liveResolution))
            return new int[] {1920, 1080};
        return new int[] {1280, 720};
    }

    // =============================================================================================
    // HTTP

    private void serveHttp(Socket s, boolean commands, boolean files) throws IOException {
        s.setSoTimeout(30000);
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        List<String> head = readHead(in);
        if (head == null || head.isEmpty())
            return;
        String[] rl = head.get(0).split(" ");
        if (rl.length < 2) {
            respond(out, 400, "text/plain", bytes("bad request\n"), true);
            return;
        }
        String method = rl[0].toUpperCase(Locale.ROOT);
        String uri = rl[1];
        int q = uri.indexOf('?');
        String path = q < 0 ? uri : uri.substring(0, q);
        String query = q < 0 ? "" : uri.substring(q + 1);
        try {
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException e) {
            respond(out, 400, "text/plain", bytes("bad path\n"), true);
            return;
        }
        boolean headOnly = method.equals("HEAD");
        if (commands && path.equals("/cmd") && method.equals("GET")) {
            Map<String, String> params = parseQuery(query);
            int msgId;
            try {
                msgId = Integer.parseInt(params.get("msg_id"));
            } catch (RuntimeException e) {
                respond(out, 400, "application/json", bytes(new Json().num("rval", -1).str("param", "msg_id missing").toString()), true);
                return;
            }
            Reply r = command(msgId, params.get("p1"), params.get("p2"), params.get("p3"));
            respond(out, r.status, r.contentType, r.body, true);
        } else if (commands && method.equals("POST")) {
            upload(in, out, head, path, query);
        } else if (files && path.startsWith(SD_PREFIX) && (method.equals("GET") || headOnly)) {
            serveFile(out, head, path, headOnly);
        } else {
            respond(out, 404, "text/plain", bytes("not found\n"), !headOnly);
        }
    }

    private void serveFile(OutputStream out, List<String> head, String path, boolean headOnly) throws IOException {
        File f = fileFor(path);
        if (sdState != SdState.OK || f == null || !f.isFile()) {
            respond(out, 404, "text/plain", bytes("not found\n"), !headOnly);
            return;
        }
        long len = f.length();
        long start = 0, end = len - 1;
        int status = 200;
        String range = header(head, "Range");
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    start = Math.max(0, len - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty())
                        end = Math.min(end, Long.parseLong(m.group(2)));
                }
                if (start >= len || start > end) {
                    String h = "HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + len
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
                    out.write(bytes(h));
                    out.flush();
                    return;
                }
                status = 206;
            }
        }
        long n = end - start + 1;
        StringBuilder h = new StringBuilder();
        h.append(status == 206 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        h.append("Content-Type: ").append(f.getName().endsWith(".JPG") ? "image/jpeg" : f.getName().endsWith(".MP4") ? "video/mp4" : "application/octet-stream").append("\r\n");
        h.append("Content-Length: ").append(n).append("\r\n");
        h.append("Accept-Ranges: bytes\r\n");
        if (status == 206)
            h.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(len).append("\r\n");
        h.append("Connection: close\r\n\r\n");
        out.write(bytes(h.toString()));
        if (!headOnly)
            copyRange(f, start, end + 1, out);
        out.flush();
    }

    /** Firmware upload (UploadThread: raw file bytes then a closing boundary line) or a
     * multipart form upload. Stored; then a "firmware_update" notification with "ok" when the
     * md5 in the request matches the stored file, "fail" otherwise. */
    private void upload(InputStream in, OutputStream out, List<String> head, String path, String query) throws IOException {
        Map<String, String> params = parseQuery(query);
        String md5 = params.get("md5");
        String ctype = header(head, "Content-Type");
        String boundary = null;
        if (ctype != null) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
            if (m.find())
                boundary = m.group(1);
        }
        long declared = -1;
        try {
            String cl = header(head, "Content-Length");
            if (cl != null)
                declared = Long.parseLong(cl.trim());
        } catch (NumberFormatException e) {
            declared = -1;
        }
        File tmp = File.createTempFile("upload", ".part", sdDir);
        long got = 0;
        OutputStream fo = new FileOutputStream(tmp);
        try {
            byte[] b = new byte[65536];
            while (declared < 0 || got < declared) {
                int want = declared < 0 ? b.length : (int) Math.min(b.length, declared - got);
                int r;
                try {
                    r = in.read(b, 0, want);
                } catch (IOException e) {
                    r = -1;
                }
                if (r < 0)
                    break;
                fo.write(b, 0, r);
                got += r;
            }
        } finally {
            fo.close();
        }
        boolean complete = declared < 0 ? got > 0 : got == declared;
        String name = FIRMWARE_FILE;
        long[] range = {0, got};
        if (complete && boundary != null)
            name = contentRange(tmp, boundary, range, name);
        String rval;
        String sum = null;
        File dest = new File(sdDir, name);
        if (complete) {
            OutputStream stored = new FileOutputStream(dest);
            try {
                copyRange(tmp, range[0], range[1], stored);
            } finally {
                stored.close();
            }
            sum = md5Hex(dest);
            lastUploadMd5 = sum;
            rval = "0";
        } else {
            rval = "-1";
        }
        tmp.delete();
        log("upload " + path + "?" + query + ": " + got + "/" + declared + " bytes, md5 " + sum + (md5 != null ? " expected " + md5 : ""));
        Json j = new Json().num("rval", Integer.parseInt(rval));
        if (sum != null)
            j.str("md5", sum).str("path", cameraPath(dest)).str("thumb", "");
        try {
            respond(out, complete ? 200 : 400, "application/json", bytes(j.toString()), true);
        } catch (IOException e) {
            // UploadThread never reads the answer and may have closed already
        }
        // The result sent here comes only from the md5 comparison. The stored file is never
        // installed and fwVer is final, so 0x01 reports the same fw_ver after an "ok", unlike a
        // camera that applies an uploaded firmware image.
        if (md5 != null && md5.length() > 0)
            notifyClients(FIRMWARE_NOTIFICATION, sum != null && sum.equalsIgnoreCase(md5) ? "ok" : "fail");
    }

    /** Finds the stored content inside the upload body: a multipart part, or the raw bytes
     * before the closing boundary line. Sets range {start, end}; returns the file name to use. */
    private String contentRange(File f, String boundary, long[] range, String name) throws IOException {
        long len = range[1];
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            byte[] first = new byte[(int) Math.min(len, 8192)];
            raf.readFully(first);
            String firstStr = new String(first, StandardCharsets.ISO_8859_1);
            long start = 0;
            if (firstStr.startsWith("--" + boundary + "\r\n")) { // multipart form: skip part headers
                int he = firstStr.indexOf("\r\n\r\n");
                if (he > 0) {
                    Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(firstStr.substring(0, he));
                    if (m.find()) {
                        String fn = new File(m.group(1)).getName().replaceAll("[^A-Za-z0-9._-]", "_");
                        if (fn.length() > 0 && !fn.startsWith("."))
                            name = fn;
                    }
                    start = he + 4;
                }
            }
            int tailLen = (int) Math.min(len - start, 8192);
            byte[] last = new byte[tailLen];
            raf.seek(len - tailLen);
            raf.readFully(last);
            String lastStr = new String(last, StandardCharsets.ISO_8859_1);
            long end = len;
            for (String marker : new String[] {"\r\n--" + boundary, "\r\n" + boundary}) {
                int i = lastStr.lastIndexOf(marker);
                if (i >= 0) {
                    end = len - tailLen + i;
                    break;
                }
            }
            range[0] = start;
            range[1] = Math.max(start, end);
            return name;
        } finally {
            raf.close();
        }
    }

    private static void respond(OutputStream out, int status, String type, byte[] body, boolean withBody) throws IOException {
        String reason = status == 200 ? "OK" : status == 400 ? "Bad Request" : status == 404 ? "Not Found" : "Error";
        String h = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(bytes(h));
        if (withBody)
            out.write(body);
        out.flush();
    }

    /** Reads a request/response head up to the blank line; null at EOF before anything. */
    private static List<String> readHead(InputStream in) throws IOException {
        List<String> lines = new ArrayList<String>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int total = 0;
        for (;;) {
            int c = in.read();
            if (c < 0)
                return lines.isEmpty() && line.size() == 0 ? null : lines;
            if (++total > 65536)
                throw new IOException("head too long");
            if (c == '\n') {
                String s = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
                if (s.endsWith("\r"))
                    s = s.substring(0, s.length() - 1);
                line.reset();
                if (s.isEmpty()) {
                    if (lines.isEmpty())
                        continue;
                    return lines;
                }
                lines.add(s);
            } else {
                line.write(c);
            }
        }
    }

    private static String header(List<String> head, String name) {
        for (int i = 1; i < head.size(); i++) {
            String l = head.get(i);
            int c = l.indexOf(':');
            if (c > 0 && l.substring(0, c).trim().equalsIgnoreCase(name))
                return l.substring(c + 1).trim();
        }
        return null;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String part : query.split("&")) {
            if (part.isEmpty())
                continue;
            int e = part.indexOf('=');
            try {
                String k = URLDecoder.decode(e < 0 ? part : part.substring(0, e), "UTF-8");
                String v = e < 0 ? "" : URLDecoder.decode(part.substring(e + 1), "UTF-8");
                m.put(k, v);
            } catch (Exception ex) {
                // skip malformed pairs
            }
        }
        return m;
    }

    // =============================================================================================
    // Commands

    private static final class Reply {
        final byte[] body;
        final String contentType;
        final int status;
        Reply(byte[] body, String contentType) { this(body, contentType, 200); }
        Reply(byte[] body, String contentType, int status) { this.body = body; this.contentType = contentType; this.status = status; }
    }

    private static Reply json(Json j) {
        return new Reply(bytes(j.toString()), "application/json");
    }

    private Reply command(int id, String p1, String p2, String p3) {
        StringBuilder l = new StringBuilder(String.format(Locale.ROOT, "0x%02X", id));
        if (p1 != null) l.append(" p1=").append(p1);
        if (p2 != null) l.append(" p2=").append(p2);
        if (p3 != null) l.append(" p3=").append(p3);
        commandLog.add(l.toString());
        log("cmd " + l);
        Reply r;
        synchronized (this) {
            r = handle(id, p1, p2, p3);
        }
        return r;
    }

    /** A reply with msg_id and rval. */
    private static Json ok(int id, int rval) {
        return new Json().num("msg_id", id).num("rval", rval);
    }

    private int sdError() {
        return sdState == SdState.MISSING ? RVAL_NO_SD : sdState == SdState.BAD ? RVAL_SD_ERROR : 0;
    }

    private Reply handle(int id, String p1, String p2, String p3) {
        switch (id) {
            case 0x01: return json(deviceInfo());
            case 0x02: return takePhoto();
            case 0x03: return recordShortVideo();
            case 0x04: return format();
            case 0x05:
                resetSettings();
                return json(ok(id, 0));
            case 0x06: return json(ok(id, 0).str("param", settingsJson()));
            case 0x07: {
                String v = p1 == null ? null : settings.get(p1);
                Json j = ok(id, v == null ? -1 : 0);
                if (p1 != null) j.str("type", p1);
                if (v != null) j.str("param", v);
                if (v != null && options.get(p1) != null) j.str("options", options.get(p1));
                return json(j);
            }
            case 0x08: {
                int rv = setSetting(p1, p2);
                Json j = ok(id, rv);
                if (p1 != null) j.str("type", p1);
                if (rv == 0) j.str("param", settings.get(p1));
                return json(j);
            }
            case 0x09: return fileList(p1);
            case 0x0A: return thumbnail(p1);
            case 0x0B: return deleteFiles(p1, p2);
            case 0x0D:
                rtspOn = true;
                return json(ok(id, 0).str("param", "on"));
            case 0x12: return modifyWifi(p1, p2);
            case 0x13: {
                int e = sdError();
                return json(ok(id, e).str("param", e == 0 ? sdSpace() : ""));
            }
            case 0x14: return json(ok(id, 0).str("param", wifiPassword));
            case 0x15: {
                Json j = ok(id, 0).str("param", smallVideoStart != 0 ? "recording" : "idle");
                if (eventStartMs != 0) {
                    long elapsed = (System.currentTimeMillis() - eventStartMs) / 1000;
                    j.str("event_param", Math.max(1, elapsed) + "," + eventSeconds);
                }
                return json(j);
            }
            case 0x16: {
                if (p1 == null) { // on/off RTSP
                    rtspOn = !rtspOn;
                    return json(ok(id, 0).str("param", rtspOn ? "on" : "off"));
                }
                File fw = firmwareFile();
                String sum = fw.isFile() ? md5Hex(fw) : null;
                boolean match = sum != null && sum.equalsIgnoreCase(p1.trim());
                notifyClientsLater(FIRMWARE_NOTIFICATION, match ? "ok" : "fail");
                return json(ok(id, match ? 0 : -1).str("param", match ? "ok" : "fail"));
            }
            case 0x17:
                rtspOn = false;
                return json(ok(id, 0).str("param", "off"));
            case 0x18: return moveFiles(p1, p2);
            case 0x1A: {
                int[] wh = videoSize();
                return json(ok(id, 0).str("param", wh[0] + "x" + wh[1] + "@" + FPS)
                        .str("type", settings.get("resolution")));
            }
            case 0x1F: return json(ok(id, 0).str("param", liveResolution));
            case 0x20: {
                if ("0".equals(p1) || "1".equals(p1) || "2".equals(p1)) {
                    liveResolution = p1;
                    return json(ok(id, 0).str("param", p1));
                }
                return json(ok(id, -1));
            }
            case 0x21: {
                if (p1 == null || p1.isEmpty())
                    return json(ok(id, -1));
                phoneModel = p1;
                return json(ok(id, 0).str("param", p1));
            }
            default:
                return json(ok(id, -1).str("param", "unknown command"));
        }
    }

    private Json deviceInfo() {
        return ok(0x01, 0)
                .str("brand", brand)
                .str("model", model)
                .str("chip", chip)
                .str("fw_ver", fwVer)
                .str("sn", sn)
                .str("build_time", buildTime)
                .str("rtsp_url", rtspUrl())
                .str("rear", "0")
                .num("record_status", sdState == SdState.OK ? 1 : 0)
                .str("file_server_port", String.valueOf(filePort))
                .num("online_play", 1)
                .num("support_gps", 0)
                .num("get_thumb_on_rec", 1)
                .str("ota_path", otaPath());
    }

    private String settingsJson() {
        StringBuilder sb = new StringBuilder("[");
        for (Map.Entry<String, String> e : settings.entrySet()) {
            if (sb.length() > 1)
                sb.append(',');
            Json j = new Json().str(e.getKey(), e.getValue());
            String o = options.get(e.getKey());
            if (o != null)
                j.str("options", o);
            sb.append(j);
        }
        return sb.append(']').toString();
    }

    /** 0 stored, -1 unknown key, -2 value not allowed. */
    private int setSetting(String key, String value) {
        if (key == null || !settings.containsKey(key))
            return -1;
        if (value == null)
            return -2;
        if (key.equals("time")) {
            String[] parts = value.split(",", 2);
            String mode = parts[0];
            if (!mode.equals("auto") && !mode.equals("manual"))
                return -2;
            if (parts.length > 1) {
                Date d = parseTime(parts[1]);
                if (d == null)
                    return -2;
                clockOffsetMs = d.getTime() - System.currentTimeMillis();
            }
            settings.put(key, mode);
            return 0;
        }
        if (key.equals("driver_id")) {
            if (!value.matches("[A-Za-z0-9 ]{0,16}"))
                return -2;
            settings.put(key, value);
            return 0;
        }
        if (key.equals("rtsp_switch") && value.equals("rear"))
            return -2; // no rear camera ("rear" is "0" in the device info)
        String opts = options.get(key);
        if (opts != null) {
            List<String> allowed = Arrays.asList(opts.split(","));
            if (key.equals("stamp")) {
                if (!value.isEmpty())
                    for (String v : value.split(","))
                        if (!allowed.contains(v))
                            return -2;
            } else if (!allowed.contains(value)) {
                return -2;
            }
        }
        settings.put(key, value);
        return 0;
    }

    private static Date parseTime(String s) {
        for (String f : new String[] {"yyyy-MM-dd_HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd_HH:mm:ss", "yyyy-MM-dd_HH:mm"}) {
            SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.ROOT);
            fmt.setLenient(false);
            try {
                return fmt.parse(s.trim());
            } catch (ParseException e) {
                // next
            }
        }
        return null;
    }

    private Reply modifyWifi(String ssid, String pwd) {
        if (ssid == null || ssid.isEmpty() || ssid.getBytes(StandardCharsets.UTF_8).length > 32)
            return json(ok(0x12, -1).str("param", "bad ssid"));
        if (pwd != null && !pwd.matches("[\\x21-\\x7e]{8,63}"))
            return json(ok(0x12, -1).str("param", "bad password"));
        wifiSsid = ssid;
        if (pwd != null)
            wifiPassword = pwd;
        return json(ok(0x12, 0).str("param", wifiSsid));
    }

    private String sdSpace() {
        long used = usedBytes(sdDir);
        long free = Math.max(0, sdCapacity - used);
        double unit = sdCapacity >= (1L << 30) ? (1L << 30) : (1L << 20);
        String u = sdCapacity >= (1L << 30) ? "GB" : "MB";
        return String.format(Locale.US, "%.2f%s/%.2f%s", free / unit, u, sdCapacity / unit, u);
    }

    private static long usedBytes(File f) {
        if (f.isFile())
            return f.length();
        long n = 0;
        File[] kids = f.listFiles();
        if (kids != null)
            for (File k : kids)
                n += usedBytes(k);
        return n;
    }

    private Reply format() {
        int e = sdError();
        if (e != 0)
            return json(ok(0x04, e));
        for (ScheduledFuture<?> f : pending)
            f.cancel(false);
        pending.clear();
        smallVideoStart = 0;
        try {
            wipe(sdDir);
            sdDir.mkdirs();
            for (String d : new String[] {NORMAL, EVENT, PHOTO})
                new File(sdDir, d).mkdirs();
        } catch (IOException ex) {
            return json(ok(0x04, -1).str("param", ex.getMessage()));
        }
        return json(ok(0x04, 0));
    }

    private Reply takePhoto() {
        int e = sdError();
        if (e != 0)
            return json(ok(0x02, e));
        try {
            File f = newPhoto(cameraNow());
            return json(ok(0x02, 0).str("param", cameraPath(f)));
        } catch (IOException ex) {
            return json(ok(0x02, -1).str("param", ex.getMessage()));
        }
    }

    private Reply recordShortVideo() {
        int e = sdError();
        if (e != 0)
            return json(ok(0x03, e));
        if (smallVideoStart != 0)
            return json(ok(0x03, -1).str("param", "busy"));
        final long start = cameraNow();
        final int seconds = smallVideoSeconds;
        smallVideoStart = start;
        schedule(new Runnable() {
            public void run() {
                String path = "";
                synchronized (CameraStub.this) {
                    if (smallVideoStart != start)
                        return;
                    smallVideoStart = 0;
                    if (sdState == SdState.OK) {
                        File f = newVideo(EVENT, start, seconds);
                        if (f != null)
                            path = cameraPath(f);
                    }
                }
                notifyClients("small_video_end", path);
            }
        }, seconds * 1000L);
        return json(ok(0x03, 0).str("param", String.valueOf(seconds)));
    }

    private void schedule(Runnable r, long delayMs) {
        if (!running)
            return;
        try {
            pending.add(timer.schedule(r, delayMs, TimeUnit.MILLISECONDS));
        } catch (RuntimeException e) {
            // stopped
        }
    }

    /** After the reply has gone out, so the phone sees the reply first. */
    private void notifyClientsLater(final String type, final String param) {
        schedule(new Runnable() {
            public void run() { notifyClients(type, param); }
        }, 100);
    }

    private static String dirForType(String type) {
        if ("normal".equals(type)) return NORMAL;
        if ("event".equals(type)) return EVENT;
        if ("photo".equals(type)) return PHOTO;
        return null;
    }

    private Reply fileList(String type) {
        String dir = dirForType(type);
        int e = sdError();
        if (dir == null || e != 0) {
            Json j = ok(0x09, dir == null ? -1 : e).str("param", "[]");
            if (type != null)
                j.str("type", type);
            return json(j);
        }
        StringBuilder sb = new StringBuilder("[");
        for (File f : filesIn(dir)) {
            if (sb.length() > 1)
                sb.append(',');
            sb.append(new Json().str("path", cameraPath(f)).str("date", displayDate(f)).num("size", f.length()));
        }
        sb.append(']');
        return json(ok(0x09, 0).str("type", type).str("param", sb.toString()));
    }

    private List<File> filesIn(String dir) {
        List<File> out = new ArrayList<File>();
        File[] kids = new File(sdDir, dir).listFiles();
        if (kids == null)
            return out;
        String ext = dir.equals(PHOTO) ? ".JPG" : ".MP4";
        for (File k : kids)
            if (k.isFile() && k.getName().endsWith(ext))
                out.add(k);
        Collections.sort(out, Collections.reverseOrder());
        return out;
    }

    private Reply thumbnail(String path) {
        int e = sdError();
        File f = fileFor(path);
        // Failures answer HTTP 404 (the native side then returns < 0 and the thumbnail loop
        // skips the file: a JSON body would be taken for a thumbnail header).
        if (e != 0 || f == null || !f.isFile())
            return new Reply(bytes(ok(0x0A, e != 0 ? e : -1).str("param", "no such file").toString()), "application/json", 404);
        try {
            boolean video = f.getName().endsWith(".MP4");
            String header;
            byte[] jpeg;
            if (video) {
                int[] meta = mp4Meta(f); // width, height, seconds
                jpeg = thumbnailJpeg(f, null, meta[2]);
                header = "jpg|" + path + "|" + f.length() + "|" + meta[0] + "x" + meta[1] + "|" + displayDate(f)
                        + "|" + FPS + "|" + meta[2];
            } else {
                BufferedImage img = ImageIO.read(f);
                jpeg = thumbnailJpeg(f, img, -1);
                String res = img == null ? "0x0" : img.getWidth() + "x" + img.getHeight();
                header = "jpg|" + path + "|" + f.length() + "|" + res + "|" + displayDate(f);
            }
            byte[] h = bytes(header + ",");
            byte[] body = new byte[h.length + jpeg.length];
            System.arraycopy(h, 0, body, 0, h.length);
            System.arraycopy(jpeg, 0, body, h.length, jpeg.length);
            return new Reply(body, "application/octet-stream");
        } catch (IOException ex) {
            return new Reply(bytes(ok(0x0A, -1).str("param", String.valueOf(ex.getMessage())).toString()), "application/json", 404);
        }
    }

    private Reply deleteFiles(String type, String paths) {
        int e = sdError();
        if (e != 0)
            return json(ok(0x0B, e));
        int done = 0, failed = 0;
        for (String p : split(paths)) {
            File f = fileFor(p);
            if (f != null && f.isFile() && f.delete())
                done++;
            else
                failed++;
        }
        Json j = ok(0x0B, failed == 0 && done > 0 ? 0 : -1).str("param", String.valueOf(done));
        if (type != null)
            j.str("type", type);
        return json(j);
    }

    /** Moves normal videos to EVENT (locks them). */
    private Reply moveFiles(String type, String paths) {
        int e = sdError();
        if (e != 0)
            return json(ok(0x18, e));
        String from = type == null ? NORMAL : dirForType(type);
        int done = 0, failed = 0;
        for (String p : split(paths)) {
            File f = fileFor(p);
            File target = f == null ? null : new File(new File(sdDir, EVENT), f.getName());
            boolean inFrom = f != null && from != null && f.getParentFile().getName().equals(from);
            if (f != null && f.isFile() && inFrom && !target.exists()) {
                try {
                    Files.move(f.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
                    done++;
                    continue;
                } catch (IOException ex) {
                    // counted below
                }
            }
            failed++;
        }
        Json j = ok(0x18, failed == 0 && done > 0 ? 0 : -1).str("param", String.valueOf(done));
        if (type != null)
            j.str("type", type);
        return json(j);
    }

    private static List<String> split(String paths) {
        List<String> out = new ArrayList<String>();
        if (paths != null)
            for (String p : paths.split(","))
                if (!p.trim().isEmpty())
                    out.add(p.trim());
        return out;
    }

    // =============================================================================================
    // SD card contents

    private synchronized void ensureSd() throws IOException {
        if (!sdDir.isDirectory() && !sdDir.mkdirs())
            throw new IOException("cannot create SD folder " + sdDir);
        // Sample files: 2024-01-31 around noon.
        if (!new File(sdDir, NORMAL).isDirectory()) {
            new File(sdDir, NORMAL).mkdirs();
            for (int i = 0; i < 4; i++)
                writeMp4(new File(sdDir, NORMAL + "/20240131_12" + String.format(Locale.ROOT, "%02d", i) + "00_00" + (i + 1) + ".MP4"), 60, 1920, 1080);
        }
        if (!new File(sdDir, EVENT).isDirectory()) {
            new File(sdDir, EVENT).mkdirs();
            writeMp4(new File(sdDir, EVENT + "/20240131_120130_005.MP4"), 30, 1920, 1080);
            writeMp4(new File(sdDir, EVENT + "/20240131_120245_006.MP4"), 30, 1920, 1080);
        }
        if (!new File(sdDir, PHOTO).isDirectory()) {
            new File(sdDir, PHOTO).mkdirs();
            String[] names = {"20240131_120015_007.JPG", "20240131_120115_008.JPG", "20240131_120215_009.JPG"};
            for (String n : names)
                writePhoto(new File(sdDir, PHOTO + "/" + n));
        }
    }

    private int nextSeq() {
        int max = 0;
        for (String d : new String[] {NORMAL, EVENT, PHOTO}) {
            File[] kids = new File(sdDir, d).listFiles();
            if (kids != null)
                for (File k : kids) {
                    Matcher m = FILE_NAME.matcher(k.getName());
                    if (m.matches())
                        max = Math.max(max, Integer.parseInt(m.group(3)));
                }
        }
        return max % 999 + 1;
    }

    private String newName(long cameraMs, String ext) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT);
        return fmt.format(new Date(cameraMs)) + "_" + String.format(Locale.ROOT, "%03d", nextSeq()) + ext;
    }

    private File newPhoto(long cameraMs) throws IOException {
        File dir = new File(sdDir, PHOTO);
        dir.mkdirs();
        File f = new File(dir, newName(cameraMs, ".JPG"));
        writePhoto(f);
        return f;
    }

    private File newVideo(String dirName, long cameraMs, int seconds) {
        File dir = new File(sdDir, dirName);
        dir.mkdirs();
        File f = new File(dir, newName(cameraMs, ".MP4"));
        int[] wh = videoSize();
        try {
            writeMp4(f, seconds, wh[0], wh[1]);
            return f;
        } catch (IOException e) {
            log("cannot write " + f + ": " + e);
            return null;
        }
    }

    private int[] videoSize() {
        String r = settings.get("resolution");
        if ("1440P".equals(r))
            return new int[] {2560, 1440};
        if ("720P".equals(r))
            return new int[] {1280, 720};
        return new int[] {1920, 1080};
    }

    private String cameraPath(File f) {
        String root = sdDir.getAbsoluteFile().toURI().getPath();
        String p = f.getAbsoluteFile().toURI().getPath();
        String rel = p.startsWith(root) ? p.substring(root.length()) : f.getName();
        return SD_PREFIX + rel;
    }

    private static String displayDate(File f) {
        Matcher m = FILE_NAME.matcher(f.getName());
        if (m.matches()) {
            String d = m.group(1), t = m.group(2);
            return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " "
                    + t.substring(0, 2) + ":" + t.substring(2, 4) + ":" + t.substring(4, 6);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(f.lastModified()));
    }

    /** A small MP4: ftyp, moov (mvhd with the duration, one trak with tkhd width/height) and an
     * mdat of pseudo-random bytes (~4 KiB per second). */
    private static void writeMp4(File f, int seconds, int width, int height) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // ftyp
        box(b, 32, "ftyp");
        b.write(bytes("isom"));
        int32(b, 0x200);
        b.write(bytes("isomiso2avc1mp41"));
        // moov
        box(b, 8 + 108 + 100, "moov");
        box(b, 108, "mvhd");
        int32(b, 0); // version/flags
        int32(b, 0); // creation
        int32(b, 0); // modification
        int32(b, 1000); // timescale
        int32(b, seconds * 1000); // duration
        int32(b, 0x00010000); // rate
        b.write(0x01); b.write(0x00); // volume
        b.write(new byte[10]);
        matrix(b);
        b.write(new byte[24]);
        int32(b, 2); // next track id
        box(b, 100, "trak");
        box(b, 92, "tkhd");
        int32(b, 3); // version 0, enabled | in movie
        int32(b, 0);
        int32(b, 0);
        int32(b, 1); // track id
        int32(b, 0);
        int32(b, seconds * 1000);
        b.write(new byte[8]);
        b.write(new byte[8]); // layer, alternate group, volume, reserved
        matrix(b);
        int32(b, width << 16);
        int32(b, height << 16);
        // mdat
        int payload = 4096 * Math.max(1, seconds);
        // The mdat is pseudo-random filler seeded from the file name, and the trak has no mdia box
        // or sample tables, so no player can decode these files, unlike a dash camera's
        // recordings, which hold encoded video. Only the mvhd duration and the tkhd width and
        // height that mp4Meta reads carry meaning.
        box(b, 8 + payload, "mdat");
        byte[] data = new byte[payload];
        new Random(f.getName().hashCode()).nextBytes(data);
        b.write(data);
        FileOutputStream out = new FileOutputStream(f);
        try {
            b.writeTo(out);
        } finally {
            out.close();
        }
    }

    private static void box(ByteArrayOutputStream b, int size, String type) throws IOException {
        int32(b, size);
        b.write(bytes(type));
    }

    private static void int32(ByteArrayOutputStream b, int v) {
        b.write(v >>> 24); b.write(v >>> 16); b.write(v >>> 8); b.write(v);
    }

    private static void matrix(ByteArrayOutputStream b) {
        int[] m = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : m)
            int32(b, v);
    }

    /** width, height, duration seconds of an MP4 written as above (defaults when unknown). */
    private static int[] mp4Meta(File f) {
        int[] meta = {1920, 1080, 0};
        try {
            RandomAccessFile raf = new RandomAccessFile(f, "r");
            try {
                scanBoxes(raf, 0, raf.length(), meta);
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            // defaults
        }
        return meta;
    }

    /** Reads the boxes from pos to end into meta, going into moov and trak boxes. */
    private static void scanBoxes(RandomAccessFile raf, long pos, long end, int[] meta) throws IOException {
        while (pos + 8 <= end) {
            raf.seek(pos);
            long size = raf.readInt() & 0xffffffffL;
            byte[] t = new byte[4];
            raf.readFully(t);
            String type = new String(t, StandardCharsets.ISO_8859_1);
            if (size < 8)
                return;
            raf.seek(pos + 8);
            boolean v1 = raf.read() == 1; // version 1 boxes have 64-bit times
            if (type.equals("mvhd")) {
                raf.seek(pos + (v1 ? 28 : 20));
                int scale = raf.readInt();
                long dur = v1 ? raf.readLong() : raf.readInt() & 0xffffffffL;
                if (scale > 0)
                    meta[2] = (int) (dur / scale);
            } else if (type.equals("moov") || type.equals("trak")) {
                scanBoxes(raf, pos + 8, pos + size, meta);
            } else if (type.equals("tkhd")) {
                raf.seek(pos + (v1 ? 96 : 84));
                meta[0] = raf.readInt() >>> 16;
                meta[1] = raf.readInt() >>> 16;
            }
            pos += size;
        }
    }

    private static void writePhoto(File f) throws IOException {
        int w = 1280, h = 720;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hue = f.getName().hashCode();
        Color sky = Color.getHSBColor(0.55f + (hue & 0xff) / 2550f, 0.45f, 0.95f);
        g.setPaint(new GradientPaint(0, 0, sky, 0, h / 2, Color.WHITE));
        g.fillRect(0, 0, w, h / 2);
        g.setPaint(new GradientPaint(0, h / 2, new Color(90, 90, 95), 0, h, new Color(40, 40, 45)));
        g.fillRect(0, h / 2, w, h / 2);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(230, 230, 230));
        for (int i = 0; i < 6; i++) { // lane marks
            int y = h / 2 + 20 + i * 50;
            g.fillRect(w / 2 - 4 - i * 2, y, 8 + i * 4, 25 + i * 4);
        }
        g.dispose();
        drawText(img, stem(f.getName()), 24, 24, 4, Color.YELLOW);
        writeJpeg(img, f, 0.85f);
    }

    /** A 320x180 JPEG: the photo scaled down, or a coloured card with a play mark for a video,
     * with the file name (and duration) drawn on it. */
    private static byte[] thumbnailJpeg(File f, BufferedImage photo, int seconds) throws IOException {
        int w = 320, h = 180;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        if (photo != null) {
            g.drawImage(photo, 0, 0, w, h, null);
        } else {
            int hue = f.getName().hashCode();
            g.setPaint(new GradientPaint(0, 0, Color.getHSBColor((hue & 0xff) / 255f, 0.5f, 0.6f), 0, h, Color.DARK_GRAY));
            g.fillRect(0, 0, w, h);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(255, 255, 255, 200));
            g.fillPolygon(new int[] {w / 2 - 18, w / 2 - 18, w / 2 + 22}, new int[] {h / 2 - 24, h / 2 + 24, h / 2}, 3);
        }
        g.setColor(new Color(0, 0, 0, 140));
        g.fillRect(0, h - 24, w, 24);
        g.dispose();
        drawText(img, stem(f.getName()), 6, h - 19, 2, Color.WHITE);
        if (seconds >= 0)
            drawText(img, seconds + "S", w - 6 - (String.valueOf(seconds).length() + 1) * 12, 6, 2, Color.WHITE);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        writeJpeg(img, b, 0.8f);
        return b.toByteArray();
    }

    private static String stem(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static void writeJpeg(BufferedImage img, Object dest, float quality) throws IOException {
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam p = w.getDefaultWriteParam();
        p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        p.setCompressionQuality(quality);
        OutputStream os = dest instanceof File ? new FileOutputStream((File) dest) : (OutputStream) dest;
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(os);
        try {
            w.setOutput(out);
            w.write(null, new IIOImage(img, null, null), p);
        } finally {
            out.close();
            w.dispose();
            if (dest instanceof File)
                os.close();
        }
    }

    // 5x7 pixel font (no system fonts needed): digits, upper-case letters and _ . - : / space
    private static final String FONT_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_.-:/ ";
    private static final String[] FONT = {
            ".###.#...##..###.#.###..##...#.###.", "..#...##....#....#....#....#...###.",
            ".###.#...#....#...#...#...#...#####", "#####...#...#.....#.....##...#.###.",
            "...#...##..#.#.#..#.#####...#....#.", "######....####.....#....##...#.###.",
            "..##..#...#....####.#...##...#.###.", "#####....#...#...#...#....#....#...",
            ".###.#...##...#.###.#...##...#.###.", ".###.#...##...#.####....#...#..##..",
            ".###.#...##...#######...##...##...#", "####.#...##...#####.#...##...#####.",
            ".###.#...##....#....#....#...#.###.", "###..#..#.#...##...##...##..#.###..",
            "######....#....####.#....#....#####", "######....#....####.#....#....#....",
            ".###.#...##....#.####...##...#.####", "#...##...##...#######...##...##...#",
            ".###...#....#....#....#....#...###.", "..###...#....#....#....#.#..#..##..",
            "#...##..#.#.#..##...#.#..#..#.#...#", "#....#....#....#....#....#....#####",
            "#...###.###.#.##.#.##...##...##...#", "#...##...###..##.#.##..###...##...#",
            ".###.#...##...##...##...##...#.###.", "####.#...##...#####.#....#....#....",
            ".###.#...##...##...##.#.##..#..##.#", "####.#...##...#####.#.#..#..#.#...#",
            ".#####....#.....###.....#....#####.", "#####..#....#....#....#....#....#..",
            "#...##...##...##...##...##...#.###.", "#...##...##...##...##...#.#.#...#..",
            "#...##...##...##.#.##.#.##.#.#.#.#.", "#...##...#.#.#...#...#.#.#...##...#",
            "#...##...#.#.#...#....#....#....#..", "#####....#...#...#...#...#....#####",
            "..............................#####", "..........................##...##..",
            "...............#####...............", "......##...##........##...##.......",
            ".........#...#...#...#...#.........", "...................................",
    };

    private static void drawText(BufferedImage img, String text, int x, int y, int scale, Color c) {
        int rgb = c.getRGB();
        for (char ch : text.toUpperCase(Locale.ROOT).toCharArray()) {
            int gi = FONT_CHARS.indexOf(ch);
            if (gi >= 0) {
                String glyph = FONT[gi];
                for (int i = 0; i < 35 && i < glyph.length(); i++) {
                    if (glyph.charAt(i) != '#')
                        continue;
                    int gx = x + (i % 5) * scale, gy = y + (i / 5) * scale;
                    for (int dy = 0; dy < scale; dy++)
                        for (int dx = 0; dx < scale; dx++)
                            if (gx + dx >= 0 && gy + dy >= 0 && gx + dx < img.getWidth() && gy + dy < img.getHeight())
                                img.setRGB(gx + dx, gy + dy, rgb);
                }
            }
            x += 6 * scale;
        }
    }

    // =============================================================================================
    // Helpers

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String md5Hex(File f) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(f);
            try {
                byte[] b = new byte[65536];
                int r;
                while ((r = in.read(b)) > 0)
                    md.update(b, 0, r);
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte x : md.digest())
                sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes bytes start (inclusive) to end (exclusive) of src to out. */
    private static void copyRange(File src, long start, long end, OutputStream out) throws IOException {
        RandomAccessFile in = new RandomAccessFile(src, "r");
        try {
            in.seek(start);
            byte[] b = new byte[65536];
            long n = end - start;
            while (n > 0) {
                int r = in.read(b, 0, (int) Math.min(b.length, n));
                if (r < 0)
                    break;
                out.write(b, 0, r);
                n -= r;
            }
        } finally {
            in.close();
        }
    }

    private static void wipe(File dir) throws IOException {
        File[] kids = dir.listFiles();
        if (kids == null)
            return;
        for (File k : kids) {
            if (k.isDirectory())
                wipe(k);
            if (!k.delete())
                throw new IOException("cannot delete " + k);
        }
    }

    private static void closeQuietly(Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException e) {
            // ignore
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            if (s != null)
                s.close();
        } catch (IOException e) {
            // ignore
        }
    }

    private static ThreadFactory daemon(final String name) {
        final AtomicInteger n = new AtomicInteger();
        return new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    private void log(String s) {
        if (log)
            System.err.println("[camera] " + s);
    }

    /** Minimal JSON object writer; strings are escaped to ASCII. */
    private static final class Json {
        private final StringBuilder sb = new StringBuilder("{");

        Json str(String k, String v) {
            key(k);
            quote(sb, v);
            return this;
        }

        Json num(String k, long v) {
            key(k);
            sb.append(v);
            return this;
        }

        private void key(String k) {
            if (sb.length() > 1)
                sb.append(',');
            quote(sb, k);
            sb.append(':');
        }

        static void quote(StringBuilder sb, String s) {
            if (s == null) {
                sb.append("null");
                return;
            }
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20 || c > 0x7e)
                            sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                        else
                            sb.append(c);
                }
            }
            sb.append('"');
        }

        @Override
        public String toString() {
            return sb.toString() + "}";
        }
    }
}
