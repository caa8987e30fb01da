/*
 * Exercises CarControl over a real network link to a CameraStub. Setup points CarControl at the
 * camera and registers the heartbeat and notification callbacks. Each test connects through
 * HeartBeatStart and a device-info request, then sends commands and checks both the parsed reply
 * and the camera's state. Commands are asynchronous: a do-method returns 0 when it takes the
 * command or -1 when it refuses, and the answer comes later on a callback, which Reply turns into
 * a blocking wait. Thumbnail caching, DownloadManager downloads and UploadThread firmware uploads
 * run the same way against files on the camera's SD folder.
 */
package cn.renlario.httpcontrolutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.net.Uri;

import camera.CameraStub;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.download.DownloadCallback;
import cn.renlario.aonicardv.download.DownloadManager;
import cn.renlario.aonicardv.upload.UploadListener;
import cn.renlario.aonicardv.upload.UploadThread;
import cn.renlario.aonicardv.util.FileHasher;
import cn.renlario.aonicardv.util.PhotoVideoParser;
import cn.renlario.aonicardv.util.ota.OtaPathUtil;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.ToIntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera link through the real classes and the native stand-in, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarControlTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CameraStub cam;
    // CarControl holds its callbacks weakly
    private final Beat beat = new Beat();
    private final List<String> notices = new ArrayList<>();
    /**
     * Notices are stored as type=param strings, so a whole notification can be compared as one
     * string.
     */
    private final CarControl.OnNotificationHandler noticeHandler = n -> notices.add(n.type + "=" + n.param);

    /**
     * The flags are volatile because the callbacks run on CarControl's threads while the test
     * polls them.
     */
    static class Beat implements CarControl.OnHeartBeatCallBack {
        volatile boolean ok, gone;
        public void OnHeartBeatConnectFail() {}
        public void OnHeartBeatDisconnect() { gone = true; }
        public void OnHeartBeatConnectOK() { ok = true; }
    }

    /**
     * Only info is volatile. The callback writes code before info, so a reader that sees info set
     * also sees code.
     */
    static class Reply implements CarControl.OnCarControlCallback {
        int code;
        volatile CarControl.CommandResponseInfo info;
        public void OnCommandCallback(int c, CarControl.CommandResponseInfo i) { code = c; info = i; }
        /**
         * Asserts the command was taken (0), waits up to 15 s for the answer and asserts its
         * result code is 0. It returns itself so the reply can be read in the same expression.
         */
        Reply awaitSent(ToIntFunction<CarControl.OnCarControlCallback> send) throws Exception {
            assertEquals(0, send.applyAsInt(this));
            TestHost.waitFor(15000, () -> info != null);
            assertEquals(0, code);
            return this;
        }
    }

    @Before
    public void startCamera() throws Exception {
        cam = CameraStub.start(tmp.newFolder("sd"));
        // CarControl is pointed at the camera before any callback is registered or command sent.
        CarControl.setParam(TestHost.CAMERA, 80);
        CarControl.setOnHeartBeatCallBack(beat);
        CarControl.setGuiNotificationHandler(noticeHandler);
    }

    @After
    public void stopCamera() {
        TestHost.stopCamera(cam);
    }

    private void connect() throws Exception {
        // HeartBeatStart returns 0 when it starts, and beat.ok flips only once the camera answers.
        assertEquals(0, CarControl.HeartBeatStart(TestHost.CAMERA, 3333, "hi", "aoni"));
        TestHost.waitFor(15000, () -> beat.ok);
        // Device info is fetched as part of connecting because later tests read the DeviceInfo
        // fields it fills.
        assertEquals(1, new Reply().awaitSent(CarControl::doGetDeviceInfo).info.msg_id);
    }

    @Test
    public void commandsGoOnlyOnceTheHeartbeatConnects() throws Exception {
        // Before connecting, commands are refused with -1 and nothing reaches the camera.
        assertEquals(-1, CarControl.doGetDeviceInfo(new Reply()));
        assertEquals(-1, CarControl.doGetFileList("normal", new Reply()));
        assertTrue(cam.commandLog().isEmpty());

        connect();
        assertTrue(CarControl.IsConnected.get());
        // A second start while connected is refused.
        assertEquals(-1, CarControl.HeartBeatStart(TestHost.CAMERA, 3333, "hi", "aoni"));
        // Only the device-info command from connect reached the camera.
        assertEquals(Arrays.asList(0x01), cam.receivedCommands());
    }

    @Test
    public void deviceInfoAndSettingsAreParsed() throws Exception {
        connect();
        assertEquals(cam.sn(), CarControl.DeviceInfo.device_sn);
        assertEquals(cam.chip(), CarControl.DeviceInfo.chip);
        assertEquals(cam.fwVer(), CarControl.DeviceInfo.fw_version);
        assertEquals(cam.rtspUrl(), CarControl.DeviceInfo.rtsp_url);
        // The file server port comes back as a string.
        assertEquals("80", CarControl.DeviceInfo.file_server_port);
        assertEquals(cam.otaPath(), CarControl.DeviceInfo.ota_path);

        Reply r = new Reply().awaitSent(CarControl::doGetAllSettings);
        assertEquals(6, r.info.msg_id);
        assertEquals(0, r.info.rval);
        List<CarControlSettings.SettingItem> items = CarControlSettings.parseAllSettings(r.info.param);
        // One parsed item per setting the CameraStub holds.
        assertEquals(cam.settings().keySet().size(), items.size());
        CarControlSettings.SettingItem mic = CarControlSettings.getSettingItem("mic");
        assertEquals("on", mic.settingItemValue);
        // Options keep the order the camera lists them in.
        assertEquals(Arrays.asList("on", "off"), mic.settingItemOptions);
        // The time setting has no option list, so its options are null.
        assertNull(CarControlSettings.getSettingItem("time").settingItemOptions);
    }

    @Test
    public void fileListsParseIntoBeans() throws Exception {
        connect();
        Reply r = new Reply().awaitSent(cb -> CarControl.doGetFileList("normal", cb));
        assertEquals(9, r.info.msg_id);
        assertEquals("normal", r.info.type);
        List<VideoBean> videos = PhotoVideoParser.parseVideoList(r.info.param);
        List<String> paths = new ArrayList<>();
        for (VideoBean v : videos)
            paths.add(v.getPath());
        // The parsed paths match the camera's NORMAL listing in the same order.
        assertEquals(cam.listFiles("NORMAL"), paths);
        assertEquals("2024-01-31 12:03:00", videos.get(0).getName());

        r = new Reply().awaitSent(cb -> CarControl.doGetFileList("photo", cb));
        List<PhotoBean> photos = PhotoVideoParser.parsePhotoList(r.info.param);
        // Index 2 checks a photo past the first one, together with the name taken from its file.
        assertEquals(cam.listFiles("PHOTO").get(2), photos.get(2).getPath());
        assertEquals("2024-01-31 12:00:15", photos.get(2).getName());
    }

    @Test
    public void thumbnailsAreCachedWithTheirMediaInfo() throws Exception {
        connect();
        PhotoBean photo = new PhotoBean();
        photo.setPath(cam.listFiles("PHOTO").get(0));
        VideoBean video = new VideoBean();
        video.setPath(cam.listFiles("NORMAL").get(0));
        // Removing cached files first makes sure the thumbnails come from the camera, not from an
        // earlier run.
        new File(CacheManager.getCachePath(photo.getPath())).delete();
        new File(CacheManager.getCachePath(video.getPath())).delete();

        List<Integer> got = new ArrayList<>();
        CarControl.OnCardvThumbnailCallback cb = got::add;
        // The callback gets an int per finished thumbnail, and the test waits for one per request.
        assertEquals(0, CarControl.doGetPhotoThumbnail(Collections.singletonList(photo), Arrays.asList(0, 5), cb));
        TestHost.waitFor(15000, () -> got.size() == 1);
        assertEquals(0, CarControl.doGetVideoThumbnail(Collections.singletonList(video), Collections.singletonList(0), cb));
        TestHost.waitFor(15000, () -> got.size() == 2);

        String photoCache = CacheManager.getCachePath(photo.getPath());
        assertTrue(CacheManager.checkCacheExist(photo.getPath()));
        // The cache path nests under the device serial and the folder, with _thumb before the
        // extension, so a.JPG becomes sn/PHOTO/a_thumb.JPG.
        assertTrue(photoCache.endsWith(cam.sn() + "/PHOTO/" + new File(photo.getPath()).getName().replace(".JPG", "_thumb.JPG")));
        byte[] thumb = Files.readAllBytes(new File(photoCache).toPath());
        assertNotNull(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
        byte[] full = Files.readAllBytes(cam.fileFor(photo.getPath()).toPath());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the full photo's width and height, to compare with the
        // resolution kept in the thumbnail's EXIF.
        BitmapFactory.decodeByteArray(full, 0, full.length, size);
        CarControl.CarDvThumbnailMediaInfo info = CacheManager.getMediaInfoFromExif(photoCache);
        assertEquals(size.outWidth + "x" + size.outHeight, info.resolution);
        // The size kept is the full file's, not the thumbnail's.
        assertEquals(full.length, info.size);
        assertEquals("2024-01-31 12:02:15", info.file_time);

        // The video thumbnail also carries the duration and frame rate.
        info = CacheManager.getMediaInfoFromExif(CacheManager.getCachePath(video.getPath()));
        assertEquals("1920x1080", info.resolution);
        assertEquals(60, info.duration);
        assertEquals(30, info.fps);
        assertEquals(cam.fileFor(video.getPath()).length(), info.size);
    }

    @Test
    public void batchDeleteRemovesTheCamerasFiles() throws Exception {
        connect();
        List<String> all = cam.listFiles("NORMAL");
        // The first three NORMAL files go in one command, leaving only the fourth.
        Reply r = new Reply().awaitSent(cb -> CarControl.doDeleteFile("normal", all.subList(0, 3), cb));
        assertEquals(11, r.info.msg_id);
        assertEquals(all.subList(3, 4), cam.listFiles("NORMAL"));
    }

    @Test
    public void cameraGoingAwayBringsTheDisconnect() throws Exception {
        connect();
        cam.dropHeartbeatClients();
        // Dropping the heartbeat makes CarControl report the disconnect and clear its state.
        TestHost.waitFor(15000, () -> beat.gone);
        assertFalse(CarControl.IsConnected.get());
        // Device info is cleared along with the connection flag.
        assertNull(CarControl.DeviceInfo.device_sn);
        assertEquals(-1, CarControl.doGetAllSettings(new Reply()));
        assertEquals(-1, CarControl.sendGpsData("20240131120000", "N")); // no model any more: nothing sent
    }

    @Test
    public void unreachableCameraReportsTheRequestedCommand() throws Exception {
        CarControl.setParam(TestHost.CAMERA, 1); // nothing listens there
        Reply r = new Reply();
        // The command is still taken with 0. The failure comes through the callback as a negative
        // code, with the msg_id of the command that was asked for.
        assertEquals(0, CarControl.doGetWifiPassword(r));
        TestHost.waitFor(15000, () -> r.info != null);
        assertTrue(r.code < 0);
        assertEquals(0x14, r.info.msg_id);
    }

    @Test
    public void downloadManagerSavesACameraFileWithProgress() throws Exception {
        connect();
        String path = cam.listFiles("NORMAL").get(1);
        // The base URL uses the file server port from device info, and requests go over
        // SocketUtils.wifiNetwork.
        DownloadManager.getInstance().setBaseUrl("http://" + TestHost.CAMERA + ":" + CarControl.DeviceInfo.file_server_port)
                .setNetwork(SocketUtils.wifiNetwork).build();
        String local = DownloadManager.getInstance().getLocalPath(1, path);
        // The local file is deleted first so the byte comparison below can only pass on freshly
        // downloaded data.
        new File(local).delete();
        // Arrays let the anonymous callback hand results back to the test thread.
        long[] progress = new long[2];
        Uri[] saved = new Uri[1];
        DownloadManager.getInstance().download(path, local, new DownloadCallback() {
            public void onProgress(long current, long total) { progress[0] = current; progress[1] = total; }
            public void onError(String error) { throw new AssertionError(error); }
            public void onFileSaved(String filePath, Uri uri) { saved[0] = uri; }
            public void onFailed() { throw new AssertionError("failed"); }
        });
        long size = cam.fileFor(path).length();
        // Progress reaching the file size means the whole file arrived, and the reported total
        // must equal it too.
        TestHost.waitFor(15000, () -> progress[0] == size);
        assertEquals(size, progress[1]);
        assertTrue(local.startsWith(DownloadManager.downloadRoot));
        // The downloaded file must match the camera's file byte for byte.
        assertArrayEquals(Files.readAllBytes(cam.fileFor(path).toPath()), Files.readAllBytes(new File(local).toPath()));
        TestHost.waitFor(15000, () -> saved[0] != null); // the media scan indexes it for the phone album
    }

    @Test
    public void uploadThreadDeliversFirmware() throws Exception {
        connect();
        String ota = CarControl.DeviceInfo.ota_path;
        for (int size : new int[] {10000, 100000}) { // under and over the 32 KiB buffer
            File fw = tmp.newFile("fw" + size + ".bin");
            byte[] data = new byte[size];
            // Seeding with the size gives each file different but repeatable contents.
            new Random(size).nextBytes(data);
            Files.write(fw.toPath(), data);
            // Cleared so each pass checks only its own firmware notification.
            notices.clear();
            boolean[] done = new boolean[1];
            long[] sent = new long[1];
            // The OTA path from device info is split into host, port and path for the upload.
            UploadThread up = new UploadThread(OtaPathUtil.getHost(ota), OtaPathUtil.getPort(ota), OtaPathUtil.getPath(ota), fw);
            up.setListener(new UploadListener() {
                public void onError(Throwable e) { throw new AssertionError(e); }
                public void onProgress(long current, long total) { sent[0] = current; }
                public void onUploadComplete() { done[0] = true; }
                public void onCompleted() {}
                public void onNext(String s) {}
            });
            up.start();
            // Waits for both the upload to complete and the camera's notification, which may come
            // in either order.
            TestHost.waitFor(15000, () -> done[0] && !notices.isEmpty());
            assertEquals(size, sent[0]);
            // Exactly one notification per upload, with type firmware_update and param ok.
            assertEquals(Collections.singletonList("firmware_update=ok"), notices);
            assertEquals(FileHasher.fileMd5(fw).toLowerCase(), cam.lastUploadMd5());
            // The firmware the camera stored must equal the uploaded bytes.
            assertArrayEquals(data, Files.readAllBytes(cam.firmwareFile().toPath()));
        }
    }
}
