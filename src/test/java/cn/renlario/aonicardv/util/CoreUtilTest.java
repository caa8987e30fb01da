/*
 * Checks the app's helpers with no camera: OtaPathUtil address and URL parsing, IntArrayParser,
 * FileSizeFormatter sizes and deletion, PhotoVideoParser lists, DateUtil day-only formats,
 * RecorderConnectStore and bean parceling. Robolectric supplies Parcel and preferences. The
 * file-list parse reads the static CarControl.DeviceInfo.chip field, which that test sets first.
 */
package cn.renlario.aonicardv.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.bean.RecorderConnectListBean;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.util.ota.OtaPathUtil;
import cn.renlario.aonicardv.util.parser.IntArrayParser;
import cn.renlario.httpcontrolutil.CarControl;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void ipPrefixGivesTheCameraSubnetOnlyForAnAddress() {
        // The prefix keeps the first three octets and the trailing dot.
        assertEquals("127.0.0.", OtaPathUtil.getIpPrefix("127.0.0.5"));
        assertNull(OtaPathUtil.getIpPrefix("0.0.0.0"));
        assertNull(OtaPathUtil.getIpPrefix(""));
        assertNull(OtaPathUtil.getIpPrefix("1.2.3"));
    }

    @Test
    public void otaPathSplitsIntoHostPortAndPath() {
        String url = "http://127.0.0.1:8080/upload?md5=ab";
        assertEquals("127.0.0.1", OtaPathUtil.getHost(url));
        assertEquals(8080, OtaPathUtil.getPort(url));
        assertEquals("/upload?md5=ab", OtaPathUtil.getPath(url));
        // With no port in the URL, 80 is returned.
        assertEquals(80, OtaPathUtil.getPort("http://127.0.0.1/x"));
        // A null URL gives null rather than throwing.
        assertNull(OtaPathUtil.getHost(null));
    }

    @Test
    public void recordStatusParsesElapsedAndTotal() {
        // Two comma-separated numbers come back in order, elapsed then total.
        assertArrayEquals(new int[]{3, 10}, IntArrayParser.parse("3,10"));
    }

    @Test
    public void folderSizeAndDeletion() throws Exception {
        File dir = tmp.newFolder("cache");
        // An empty folder still reports a size, zero with two decimals and the MB suffix.
        assertEquals("0.00MB", FileSizeFormatter.getFolderSizeText(dir));
        File sub = new File(dir, "sn");
        sub.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(sub, "a_thumb.JPG"))) {
            // Exactly 1024 * 1024 bytes inside a subfolder, so the folder total of 1.00MB shows
            // that nested files are counted.
            out.write(new byte[1024 * 1024]);
        }
        assertEquals("1.00MB", FileSizeFormatter.getFolderSizeText(dir));
        // 1536 bytes is 1.5 KiB, shown with one decimal and a K suffix, and 2 MiB shows as 2.0M.
        assertEquals("1.5K", FileSizeFormatter.formatSize(1536));
        assertEquals("2.0M", FileSizeFormatter.formatSize(2 * 1024 * 1024));
        // false removes the contents but keeps the folder, while true below also removes the
        // folder itself.
        FileSizeFormatter.deleteFolder(dir.getAbsolutePath(), false);
        assertTrue(dir.exists());
        assertEquals(0, dir.listFiles().length);
        FileSizeFormatter.deleteFolder(dir.getAbsolutePath(), true);
        assertFalse(dir.exists());
    }

    @Test
    public void cameraFileListParsesNewestFirstOnLtChips() {
        // The chip field is static and shared, so it is set here to take the LT parse path.
        CarControl.DeviceInfo.chip = "LT";
        List<VideoBean> videos = PhotoVideoParser.parseVideoList("["
                + "{\"path\":\"/tmp/SD0/NORMAL/20240131_120000_001.MP4\",\"date\":\"2024-01-31\"},"
                + "{\"path\":\"/tmp/SD0/NORMAL/20240201_080000_002.MP4\",\"date\":\"2024-02-01\"}]");
        assertEquals(2, videos.size());
        // The input lists the older file first, and the parse puts the newest first.
        assertEquals("/tmp/SD0/NORMAL/20240201_080000_002.MP4", videos.get(0).getPath());
        // The name comes from the file name's date and time, 20240201_080000 becoming 2024-02-01
        // 08:00:00.
        assertEquals("2024-02-01 08:00:00", videos.get(0).getName());

        // A photo without its date ends the parse, keeping what came before it.
        List<PhotoBean> photos = PhotoVideoParser.parsePhotoList("["
                + "{\"path\":\"/tmp/SD0/PHOTO/20240131_120000_001.JPG\",\"date\":\"2024-01-31\"},"
                + "{\"path\":\"/tmp/SD0/PHOTO/20240131_120500_002.JPG\"}]");
        assertEquals(1, photos.size());
    }

    @Test
    public void dayOnlyFormatsGiveJustTheDay() {
        Date date = DateUtil.parseDate("2024-01-31 12:00:00", "yyyy-MM-dd HH:mm:ss");
        // Connector values 0, 1 and 2 all give the bare day, since with only the day shown nothing
        // is joined.
        for (int connector = 0; connector <= 2; connector++) {
            assertEquals("31", DateUtil.formatTimestamp(date.getTime(), false, true, false, false, connector));
            assertEquals("31", DateUtil.formatDateTime(date, false, true, false, false, connector, true));
        }
    }

    @Test
    public void aNewRecorderIsStoredAsTheOnlyLastOne() {
        // Clears the stored list so the count below starts from zero.
        PrefsUtil.remove("recorder_connect_list");
        RecorderConnectStore.saveRecorderConnect("CARDV-12", "pw1", "M1");
        RecorderConnectStore.saveRecorderConnect("CARDV-1", "pw2", "M2"); // a part of the first SSID
        RecorderConnectListBean[] saved = new Gson().fromJson(PrefsUtil.getString("recorder_connect_list", null), RecorderConnectListBean[].class);
        // Two entries show the shorter SSID was stored as a new recorder rather than matched to
        // CARDV-12.
        assertEquals(2, saved.length);
        // Only the newest save keeps the last mark.
        assertFalse(saved[0].isLast());
        assertEquals("CARDV-1", saved[1].getWifiSSID());
        assertTrue(saved[1].isLast());
    }

    @Test
    public void beansKeepTheirFileThroughAParcel() {
        VideoBean video = new VideoBean("2024-01-31", "/tmp/SD0/NORMAL/a.MP4", "a", "1920x1080", "2024-01-31 12:00:00", 60L);
        // A non-default download status checks that this state also survives the parcel.
        video.setDownloadStatus(3);
        // The null fourth argument checks that the photo parcels with a missing value.
        PhotoBean photo = new PhotoBean("2024-01-31", "/tmp/SD0/PHOTO/b.JPG", "b", null, "2024-01-31 12:00:15");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(video, 0);
        parcel.writeParcelable(photo, 0);
        // The parcel must be rewound before reading, and objects come back in the order they were
        // written.
        parcel.setDataPosition(0);
        VideoBean videoCopy = parcel.readParcelable(VideoBean.class.getClassLoader());
        PhotoBean photoCopy = parcel.readParcelable(PhotoBean.class.getClassLoader());
        // The copies already hold their values, so the parcel can be recycled before the asserts.
        parcel.recycle();
        assertEquals("/tmp/SD0/NORMAL/a.MP4", videoCopy.getPath());
        assertEquals("2024-01-31 12:00:00", videoCopy.getFileCreateTime());
        assertEquals(3, videoCopy.getDownloadStatus());
        assertEquals(Long.valueOf(60), videoCopy.getDuration());
        assertEquals("/tmp/SD0/PHOTO/b.JPG", photoCopy.getPath());
        assertEquals("2024-01-31 12:00:15", photoCopy.getFileCreateTime());
    }
}
