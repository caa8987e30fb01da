/*
 * Drives RecorderAlbumActivity against a CameraStub started fresh for each test, over the app's
 * own CarControl link. The static members form a driver that the viewer tests reuse. openAlbum
 * links the phone, clears local thumbnails and downloads, then starts RecorderVlcActivity and its
 * album. Every screen opened through start() is recorded, so closeAll can destroy them newest
 * first and then stop the camera. Helpers read state back from the camera's command log, the
 * ViewPager's fragments, RecyclerViews laid out by hand, the latest popup menu and the latest
 * dialog.
 */
package cn.renlario.aonicardv.module.ui.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camera.CameraStub;
import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.download.DownloadManager;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.util.FileSizeFormatter;
import cn.renlario.aonicardv.widget.RecorderDownloadDialog;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

/**
 * The camera album against the camera stand-in, opened from the live view: its three tabs, select
 * mode, delete, move, download and leaving. The viewers' tests open them from here too.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderAlbumActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Static so helpers called from other test classes reach the same camera, screens and album;
     * each keeps the last test's value until it is reassigned.
     */
    static CameraStub camera;
    static final List<ActivityController<?>> screens = new ArrayList<>();
    static RecorderAlbumActivity album;

    @Before
    public void startCamera() throws Exception {
        camera = CameraStub.start(tmp.newFolder("sd"));
    }

    @After
    public void closeScreens() {
        closeAll();
    }

    static void closeAll() {
        // Walks backwards so later screens close before the ones beneath them; screens a test
        // already destroyed are skipped, so destroy is not called twice.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        screens.clear();
        TestHost.stopCamera(camera);
    }

    /**
     * Depth first, because File.delete removes only empty folders; a plain or missing file gives
     * null kids and is simply deleted.
     */
    static void wipe(File f) {
        File[] kids = f.listFiles();
        for (int i = 0; kids != null && i < kids.length; i++) {
            wipe(kids[i]);
        }
        f.delete();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume and makes the activity visible, so it is ready for
        // clicks.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * The phone on the camera's Wi-Fi and linked as RecorderFragment links it (no thumbnails or
     * downloads kept from earlier runs), the live view, then its album button; waits for the list.
     */
    static RecorderAlbumActivity openAlbum() throws Exception {
        // Mirrors the app's link: join the camera's Wi-Fi, set the host with port 80, start the
        // heartbeat, then wait for IsConnected and for the device info reply before any screen
        // opens.
        TestHost.joinCameraWifi("CARDV-1");
        MyApplication.recorderHost = TestHost.CAMERA;
        CarControl.setParam(TestHost.CAMERA, 80);
        CarControl.HeartBeatStart(TestHost.CAMERA, 3333, "hi", "aoni");
        TestHost.waitFor(5000, () -> CarControl.IsConnected.get());
        boolean[] info = new boolean[1];
        CarControl.doGetDeviceInfo((code, response) -> info[0] = true);
        TestHost.waitFor(5000, () -> info[0]);
        wipe(CacheManager.getCachePath());
        wipe(new File(DownloadManager.downloadRoot));
        RecorderVlcActivity live = start(RecorderVlcActivity.class, null);
        // enterAlbum is called directly; the album is built from the intent the live view
        // recorded.
        live.enterAlbum();
        album = start(RecorderAlbumActivity.class, shadowOf(live).getNextStartedActivity());
        waitForList(0);
        return album;
    }

    static void waitForList(int tab) throws Exception {
        String type = new String[] {"normal", "event", "photo"}[tab];
        // Ready means the camera logged a list command for this type, the latest dialog is hidden
        // and the tab's fragment has a view. A tab listed earlier passes the first check at once,
        // so the other two must hold.
        TestHost.waitFor(10000, () -> count("0x09 p1=" + type) > 0 && !ShadowDialog.getLatestDialog().isShowing()
                && page(tab).getView() != null);
    }

    static int count(String command) {
        int n = 0;
        for (String c : camera.commandLog()) {
            // Matches the command exactly or followed by a space, so "0x0B" counts "0x0B p1=..."
            // but not a longer command with the same prefix.
            n += c.equals(command) || c.startsWith(command + " ") ? 1 : 0;
        }
        return n;
    }

    static void tap(View view) {
        // A tap on a disabled control fails here instead of silently doing nothing.
        assertTrue(view.isEnabled());
        TestHost.click(view);
    }

    static void tap(int id) {
        tap(album.findViewById(id));
    }

    static void tapTab(int index) {
        TabLayout tabs = album.findViewById(R.id.tl_album);
        // The TabLayout's first child holds the tab views, so the index picks the tab itself.
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(index));
        frames(album);
    }

    /** Taps a tab and waits for its list. */
    static void openTab(int index) throws Exception {
        tapTab(index);
        waitForList(index);
    }

    /** A second of drawn frames, in which pages slide into place. */
    static void frames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty 20 ms steps with a draw each: a ViewPager's smooth scroll advances from
        // computeScroll during draw, so idling alone would not move it.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.draw(canvas);
        }
    }

    static Fragment page(int index) {
        // Tests read getView() of this fragment: null means the pager has let the page's view go.
        return ((FragmentPagerAdapter) ((ViewPager) album.findViewById(R.id.vp_album)).getAdapter()).getItem(index);
    }

    static RecyclerView list(View parent, int id) {
        RecyclerView list = parent.findViewById(id);
        // Measured and laid out at 900 by 900 by hand so the list binds rows; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 900);
        return list;
    }

    static RecyclerView grid(int tab) {
        return list(page(tab).getView(), tab == 2 ? R.id.rv_photo : R.id.rv_video);
    }

    static View cell(int tab, int position) {
        // Throws if that position is not bound within the 900 px layout.
        return grid(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap on a thumbnail: opens it, or toggles it in select mode. */
    static void tapCell(int tab, int position) {
        tap(cell(tab, position).findViewById(tab == 2 ? R.id.iv_photo : R.id.iv_video));
    }

    static boolean checked(int tab, int position) {
        return ((CheckBox) cell(tab, position).findViewById(R.id.cb_select)).isChecked();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(int id) {
        return text(album.getWindow().getDecorView(), id);
    }

    static String selected(int count) {
        return album.getString(R.string.selected) + " " + count;
    }

    static View menu(int id) {
        // The application's latest popup is the select-mode action menu; it must be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    /** Taps the button with this text in the latest dialog. */
    static void answer(int textId) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the button by its visible text, whatever its id; get(0) throws if no button has
        // that text.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, album.getString(textId),
                View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
    }

    @Test
    public void eachTabListsItsFilesNewestFirstWithThumbnailsPagesAndTheEmptyView() throws Exception {
        // Three copies of the first normal file make seven, filling a page of six plus one; all
        // event files are removed so that tab shows its empty view.
        File sample = camera.fileFor(camera.listFiles(CameraStub.NORMAL).get(0));
        for (String name : new String[] {"20240131_110000_020.MP4", "20240131_110100_021.MP4", "20240131_110200_022.MP4"}) {
            Files.copy(sample.toPath(), new File(sample.getParentFile(), name).toPath());
        }
        for (String path : camera.listFiles(CameraStub.EVENT)) {
            camera.fileFor(path).delete();
        }
        List<String> normal = camera.listFiles(CameraStub.NORMAL);
        openAlbum();
        View videos = page(0).getView();
        assertEquals("1/2", text(videos, R.id.tv_page));
        assertEquals(6, grid(0).getAdapter().getItemCount());
        // Only the first page's thumbnails load: the sixth file's cache appears, and the 0x0A
        // requests are exactly the first six paths in list order.
        TestHost.waitFor(10000, () -> CacheManager.checkCacheExist(normal.get(5)));
        List<String> asked = new ArrayList<>();
        for (String c : camera.commandLog()) {
            if (c.startsWith("0x0A p1=")) {
                // substring(8) drops the eight characters of "0x0A p1=", leaving the path.
                asked.add(c.substring(8));
            }
        }
        assertEquals(normal.subList(0, 6), asked);
        // Lets posted updates reach the cell before its resolution label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1080P", text(cell(0, 5), R.id.tv_resolution));

        // Page 2 holds the seventh file alone, and its thumbnail is fetched only now.
        tap(videos.findViewById(R.id.tv_dowm));
        assertEquals("2/2", text(videos, R.id.tv_page));
        assertEquals(1, grid(0).getAdapter().getItemCount());
        TestHost.waitFor(10000, () -> CacheManager.checkCacheExist(normal.get(6)));
        tap(videos.findViewById(R.id.tv_up));
        assertEquals("1/2", text(videos, R.id.tv_page));

        openTab(1);
        assertEquals(View.VISIBLE, page(1).getView().findViewById(R.id.layout_no_data_view).getVisibility());
        assertEquals(album.getString(R.string.urgent_video_empty_hint), text(page(1).getView(), R.id.tv_empty));

        openTab(2);
        assertEquals(Arrays.asList("12:02:15", "12:01:15", "12:00:15"),
                Arrays.asList(text(cell(2, 0), R.id.tv_time), text(cell(2, 1), R.id.tv_time), text(cell(2, 2), R.id.tv_time)));
        tapTab(0);
        tapTab(1);
        // Revisiting tabs 0 and 1 sends no new list command: each type was listed once.
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(count("0x09 p1=normal"), count("0x09 p1=event"), count("0x09 p1=photo")));
    }

    @Test
    public void selectModeFromTheButtonOrALongPressCountsTogglesAndSelectsAll() throws Exception {
        openAlbum();
        openTab(2);
        assertNull(page(0).getView()); // the video page was let go and comes back with a new view
        tapTab(0);
        // Select mode: the title becomes the count, the tabs hide and the checkboxes show.
        tap(R.id.tv_right_text);
        assertEquals(selected(0), text(R.id.tv_title));
        assertEquals(View.GONE, album.findViewById(R.id.tl_album).getVisibility());
        assertEquals(View.VISIBLE, cell(0, 1).findViewById(R.id.cb_select).getVisibility());
        tapCell(0, 1);
        assertEquals(selected(1), text(R.id.tv_title));
        assertTrue(checked(0, 1));
        // tv_left selects all four normal files and then reads as cancel-all; a second tap clears
        // them.
        tap(R.id.tv_left);
        assertEquals(selected(4), text(R.id.tv_title));
        assertEquals(album.getString(R.string.cancel_all_select), text(R.id.tv_left));
        assertTrue(checked(0, 3));
        tap(R.id.tv_left);
        assertEquals(selected(0), text(R.id.tv_title));
        assertFalse(checked(0, 3));
        tap(R.id.tv_right_text);
        assertEquals(View.VISIBLE, album.findViewById(R.id.tl_album).getVisibility());
        assertEquals(View.GONE, cell(0, 1).findViewById(R.id.cb_select).getVisibility());

        openTab(1);
        // A long press enters select mode without selecting; the two taps select both event files,
        // so tv_left turns to cancel-all.
        cell(1, 0).findViewById(R.id.iv_video).performLongClick();
        assertEquals(selected(0), text(R.id.tv_title));
        tapCell(1, 0);
        tapCell(1, 1);
        assertEquals(album.getString(R.string.cancel_all_select), text(R.id.tv_left));
        // Back in select mode leaves select mode and clears the checks instead of closing the
        // screen.
        album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, album.findViewById(R.id.tl_album).getVisibility());
        assertFalse(checked(1, 0));

        tapTab(2); // the photo page, let go on the video tab, comes back with a new view too
        cell(2, 2).findViewById(R.id.iv_photo).performLongClick();
        tapCell(2, 2);
        assertEquals(selected(1), text(R.id.tv_title));
        assertTrue(checked(2, 2));
    }

    @Test
    public void deleteRemovesTheSelectedFilesOfTheShownTabInBatches() throws Exception {
        camera.setChip("MSTAR"); // three paths a command
        List<String> events = camera.listFiles(CameraStub.EVENT);
        List<String> photos = camera.listFiles(CameraStub.PHOTO);
        openAlbum();
        openTab(1);
        tapTab(0);
        tap(R.id.tv_right_text);
        // Delete with nothing selected shows select_hint.
        tap(menu(R.id.rl_delete));
        assertEquals(album.getString(R.string.select_hint), ShadowToast.getTextOfLatestToast());
        tap(R.id.tv_left);
        tap(menu(R.id.rl_delete));
        answer(R.string.cancel);
        // Cancel in the confirm keeps all four files.
        assertEquals(4, camera.listFiles(CameraStub.NORMAL).size());
        tap(menu(R.id.rl_delete));
        answer(R.string.ok);
        assertEquals(View.VISIBLE, album.findViewById(R.id.tl_album).getVisibility());
        TestHost.awaitToast(album.getString(R.string.delete_success));
        // Four files at three paths a command take two commands, 3 then 1.
        assertEquals(2, count("0x0B"));
        assertEquals(Arrays.asList(), camera.listFiles(CameraStub.NORMAL));
        assertEquals(View.VISIBLE, page(0).getView().findViewById(R.id.layout_no_data_view).getVisibility());
        assertEquals(events, camera.listFiles(CameraStub.EVENT)); // the event page, attached but hidden, kept its files

        tapTab(1);
        tap(R.id.tv_right_text);
        tapCell(1, 1);
        tap(menu(R.id.rl_delete));
        answer(R.string.ok);
        // One selected event file takes one more command, three in all.
        TestHost.waitFor(10000, () -> count("0x0B") == 3 && grid(1).getAdapter().getItemCount() == 1);
        assertEquals(events.subList(0, 1), camera.listFiles(CameraStub.EVENT));

        openTab(2);
        tap(R.id.tv_right_text);
        tapCell(2, 0);
        tap(menu(R.id.rl_delete));
        answer(R.string.ok);
        TestHost.waitFor(10000, () -> count("0x0B") == 4 && grid(2).getAdapter().getItemCount() == 2);
        // One photo, a fourth command; the second and third photos remain.
        assertEquals(photos.subList(1, 3), camera.listFiles(CameraStub.PHOTO));
    }

    @Test
    public void moveTakesSelectedNormalVideosToTheEventTab() throws Exception {
        List<String> normal = camera.listFiles(CameraStub.NORMAL);
        openAlbum();
        openTab(1);
        tap(R.id.tv_right_text);
        // On the event tab the move item is hidden; on the normal tab it reads as move.
        assertEquals(View.GONE, menu(R.id.rl_share).getVisibility());
        tap(R.id.tv_right_text);
        tapTab(0);
        tap(R.id.tv_right_text);
        tapCell(0, 0);
        tapCell(0, 2);
        assertEquals(album.getString(R.string.recorder_edit_move), text(menu(R.id.rl_share), R.id.tv_share_text));
        tap(menu(R.id.rl_share));
        answer(R.string.ok);
        TestHost.awaitToast(album.getString(R.string.move_success));
        // Moving files 0 and 2 leaves 1 and 3 in the normal list, and the grid shrinks to two.
        assertEquals(Arrays.asList(normal.get(1), normal.get(3)), camera.listFiles(CameraStub.NORMAL));
        assertEquals(2, grid(0).getAdapter().getItemCount());
        tapTab(1);
        // The event tab lists again, a second event command, and shows its two files plus the two
        // moved.
        TestHost.waitFor(10000, () -> count("0x09 p1=event") == 2 && grid(1).getAdapter().getItemCount() == 4);
        // A moved file keeps its path with NORMAL replaced by EVENT.
        assertTrue(camera.listFiles(CameraStub.EVENT).contains(normal.get(0).replace("NORMAL", "EVENT")));
    }

    /** Taps download; the dialog as it opens, before its first download step runs. */
    static RecorderDownloadDialog download() {
        assertTrue(menu(R.id.rl_download).isEnabled());
        menu(R.id.rl_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returned while still showing, so its rows can be read before the first step runs.
        assertTrue(dialog instanceof RecorderDownloadDialog && dialog.isShowing());
        return (RecorderDownloadDialog) dialog;
    }

    static File saved(String folder, String path) {
        return new File(folder, new File(path).getName());
    }

    static String mediaColumn(Uri table, File file, String column) {
        // Looks the file up in MediaStore by its DATA path and returns one column of the first
        // match; fails if the file was never registered.
        try (Cursor row = album.getContentResolver().query(table, new String[] {column},
                MediaStore.MediaColumns.DATA + "=?", new String[] {file.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            return row.getString(0);
        }
    }

    static String mediaInfo(String path) {
        return CacheManager.getMediaInfoFromExif(path).toString();
    }

    @Test
    public void downloadSavesEachTabsFilesInItsFolderWithTheirMediaInfo() throws Exception {
        List<String> photos = camera.listFiles(CameraStub.PHOTO);
        String video = camera.listFiles(CameraStub.NORMAL).get(1);
        String event = camera.listFiles(CameraStub.EVENT).get(0);
        openAlbum();
        openTab(2);
        TestHost.waitFor(10000, () -> CacheManager.checkCacheExist(photos.get(2)));
        tap(R.id.tv_right_text);
        tapCell(2, 0);
        tapCell(2, 2);
        RecorderDownloadDialog dialog = download();
        View rows = dialog.getWindow().getDecorView();
        // The header shows done/total: 0 of the 2 selected photos.
        assertEquals(album.getString(R.string.recorder_album_photo_download) + " (0/2)", text(rows, R.id.tv_download_type));
        View row = list(rows, R.id.rv_download).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2024-01-31 12:00:15", text(row, R.id.tv_date));
        // The expected size comes from the cached thumbnail's EXIF info, which is why the test
        // waited for that cache.
        long size = CacheManager.getMediaInfoFromExif(CacheManager.getCachePath(photos.get(2))).size;
        assertEquals(album.getString(R.string.recorder_album_download_progress) + " 0%/" + FileSizeFormatter.formatSize(size),
                text(row, R.id.tv_progress));
        TestHost.waitFor(10000, () -> !dialog.isShowing());
        for (int i : new int[] {0, 2}) {
            File photo = saved(DownloadManager.dcimPath, photos.get(i));
            // Each saved photo has its thumbnail's media info, is 1280 pixels wide and is
            // registered as image/jpeg.
            assertEquals(mediaInfo(CacheManager.getCachePath(photos.get(i))), mediaInfo(photo.getPath()));
            assertEquals(1280, BitmapFactory.decodeFile(photo.getPath()).getWidth());
            assertEquals("image/jpeg", mediaColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, MediaStore.MediaColumns.MIME_TYPE));
        }
        assertFalse(saved(DownloadManager.dcimPath, photos.get(1)).exists());

        // Select mode is left and entered again around each tab change, so only the new tab's cell
        // is selected.
        tap(R.id.tv_right_text);
        tapTab(0);
        tap(R.id.tv_right_text);
        tapCell(0, 1);
        Dialog videoDialog = download();
        TestHost.waitFor(10000, () -> !videoDialog.isShowing());
        tap(R.id.tv_right_text);
        openTab(1);
        tap(R.id.tv_right_text);
        tapCell(1, 0);
        Dialog eventDialog = download();
        TestHost.waitFor(10000, () -> !eventDialog.isShowing());
        File savedVideo = saved(DownloadManager.recPath, video);
        // Normal videos go to recPath and event files to eventPath, byte for byte as on the
        // camera.
        assertArrayEquals(Files.readAllBytes(camera.fileFor(video).toPath()), Files.readAllBytes(savedVideo.toPath()));
        assertArrayEquals(Files.readAllBytes(camera.fileFor(event).toPath()),
                Files.readAllBytes(saved(DownloadManager.eventPath, event).toPath()));
        // The saved video's TAGS column holds the thumbnail's media info as text.
        assertEquals(mediaInfo(CacheManager.getCachePath(video)),
                mediaColumn(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, savedVideo, MediaStore.Video.Media.TAGS));
    }

    @Test
    public void cancelOneLeavesTheRestAndCancelAllStopsEverything() throws Exception {
        List<String> photos = camera.listFiles(CameraStub.PHOTO);
        openAlbum();
        openTab(2);
        tap(R.id.tv_right_text);
        // tv_left selects all three photos.
        tap(R.id.tv_left);
        RecorderDownloadDialog dialog = download();
        View rows = dialog.getWindow().getDecorView();
        // Cancelling row 1 drops that photo from the batch; the header still reads 0/2.
        list(rows, R.id.rv_download).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_cancel).performClick();
        assertEquals(album.getString(R.string.recorder_album_photo_download) + " (0/2)", text(rows, R.id.tv_download_type));
        TestHost.waitFor(10000, () -> !dialog.isShowing());
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(saved(DownloadManager.dcimPath, photos.get(0)).exists(),
                saved(DownloadManager.dcimPath, photos.get(1)).exists(), saved(DownloadManager.dcimPath, photos.get(2)).exists()));

        // Leaving and re-entering select mode clears the earlier selection, so only photo 1 is
        // selected.
        tap(R.id.tv_right_text);
        tap(R.id.tv_right_text);
        tapCell(2, 1);
        RecorderDownloadDialog again = download();
        tap(again.findViewById(R.id.tv_cancel_all_download));
        assertFalse(again.isShowing());
        // Waits, then idles, so a download still running would have had time to write its file.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved(DownloadManager.dcimPath, photos.get(1)).exists());
    }

    @Test
    public void fullStorageAndFailedDownloadsShowTheirHints() throws Exception {
        List<String> photos = camera.listFiles(CameraStub.PHOTO);
        openAlbum();
        openTab(2);
        TestHost.waitFor(10000, () -> CacheManager.checkCacheExist(photos.get(2)));
        tap(R.id.tv_right_text);
        tapCell(2, 0);
        ShadowEnvironment.setExternalStorageDirectory(new File(tmp.getRoot(), "gone").toPath()); // no free space there
        RecorderDownloadDialog dialog = download();
        TestHost.waitFor(10000, () -> !dialog.isShowing());
        assertEquals(album.getString(R.string.recorder_album_not_enough_storage_available), ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved(DownloadManager.dcimPath, photos.get(0)).exists());

        ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("phone").toPath());
        tapCell(2, 0);
        // Deleting photo 2 from the SD folder makes its download fail with 404, which the toast
        // shows.
        camera.fileFor(photos.get(2)).delete();
        tapCell(2, 2);
        RecorderDownloadDialog failed = download();
        TestHost.waitFor(10000, () -> !failed.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
        assertFalse(saved(DownloadManager.dcimPath, photos.get(2)).exists());
    }

    /** The camera drops the link while this screen shows: the warning, and OK leads to MainActivity. */
    static void cameraGoesAwayFrom(Activity screen) throws Exception {
        camera.dropHeartbeatClients();
        TestHost.waitFor(5000, () -> !CarControl.IsConnected.get());
        // A second of main-looper time lets the screen show its warning after the link drops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(screen.getString(R.string.tip_cardv_disconnect), text(warning.getWindow().getDecorView(), R.id.tv_warning_word));
        tap(warning.findViewById(R.id.tv_ok));
        // OK starts MainActivity from whichever screen was passed in, so the viewer tests reuse
        // this.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraGoingAwayWarnsAndLeadsToMainActivity() throws Exception {
        cameraGoesAwayFrom(openAlbum());
    }

    @Test
    public void leavingStopsFileAccessBeforeClosing() throws Exception {
        openAlbum();
        // Back shows a dialog until the screen finishes; after 5 s of looper time one 0x0D command
        // has been logged and the dialog is gone.
        album.findViewById(R.id.tv_back).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestHost.waitFor(5000, () -> album.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, count("0x0D"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelAllWhileTheFirstThumbnailLoadsDownloadsNothing() throws Exception {
        String photo = camera.listFiles(CameraStub.PHOTO).get(0);
        openAlbum();
        openTab(2);
        TestHost.waitFor(10000, () -> CacheManager.checkCacheExist(photo));
        tap(R.id.tv_right_text);
        tapCell(2, 0);
        // Deleting the cached thumbnail makes the download's first step ask the camera for it
        // again.
        new File(CacheManager.getCachePath(photo)).delete();
        RecorderDownloadDialog dialog = download();
        shadowOf(Looper.getMainLooper()).idle(); // its first step asks the camera for the thumbnail
        tap(dialog.findViewById(R.id.tv_cancel_all_download));
        // The thumbnail request still completes, but after cancel-all the photo itself is never
        // saved.
        TestHost.waitFor(10000, () -> CacheManager.checkCacheExist(photo));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved(DownloadManager.dcimPath, photo).exists());
    }

    @Test
    public void aFailedListReplyIsNotKeptSoEachTabAsksAgain() throws Exception {
        // With the SD card missing, the first list fails and the normal tab shows its empty view.
        camera.setSdState(CameraStub.SdState.MISSING);
        openAlbum();
        assertEquals(View.VISIBLE, page(0).getView().findViewById(R.id.layout_no_data_view).getVisibility());
        camera.setSdState(CameraStub.SdState.OK);
        openTab(2);
        assertEquals(3, grid(2).getAdapter().getItemCount());
        tapTab(0);
        // Tab 0 lists again, a second command, because the failed reply was not kept; now four
        // files show.
        TestHost.waitFor(10000, () -> count("0x09 p1=normal") == 2 && grid(0).getAdapter().getItemCount() == 4);
    }

    @Test
    public void refusedDeletesAndMovesCloseTheirDialogAndKeepTheFiles() throws Exception {
        openAlbum();
        openTab(1);
        openTab(2);
        camera.setSdState(CameraStub.SdState.BAD);
        // Tab and menu item pairs: delete and move on normal, then delete on event and on photo.
        int[] tabs = {0, 0, 1, 2};
        int[] buttons = {R.id.rl_delete, R.id.rl_share, R.id.rl_delete, R.id.rl_delete};
        for (int i = 0; i < tabs.length; i++) {
            tapTab(tabs[i]);
            int shown = grid(tabs[i]).getAdapter().getItemCount();
            // Sums both command kinds first, so the wait below sees the new command whichever it
            // is.
            int sent = count("0x0B") + count("0x18");
            tap(R.id.tv_right_text);
            tapCell(tabs[i], 0);
            tap(menu(buttons[i]));
            answer(R.string.ok);
            TestHost.waitFor(10000, () -> count("0x0B") + count("0x18") > sent && !ShadowDialog.getLatestDialog().isShowing());
            // A refused command leaves the grid's count unchanged.
            assertEquals(shown, grid(tabs[i]).getAdapter().getItemCount());
        }
    }

    @Test
    public void aDisconnectAsTheAlbumIsDestroyedShowsNoWarning() throws Exception {
        openAlbum();
        camera.dropHeartbeatClients();
        TestHost.waitFor(5000, () -> !CarControl.IsConnected.get());
        // Destroys the album, the last screen started, right after the link drops; no dialog
        // holding the warning text may be showing afterwards.
        screens.get(screens.size() - 1).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.tv_warning_word) != null);
        }
    }
}
