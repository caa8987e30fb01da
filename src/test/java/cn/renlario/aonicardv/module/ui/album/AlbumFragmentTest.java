/*
 * Tests of the album tab built on real files. Each file is written through DownloadSubscriber into
 * the folders DownloadManager picks. The tests then drive MainActivity's album tab by finding its
 * child fragments, grids, title bar and popup, and they idle the main looper after each tap.
 * Results are read back as text cells, files on disk and toasts. The helpers work on the main
 * field that openAlbum sets, so other test classes create this class as a plain object and call
 * openAlbum before any view lookup. Each test sees only the files it downloaded itself.
 */
package cn.renlario.aonicardv.module.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.TestHost;
import cn.renlario.aonicardv.download.DownloadCallback;
import cn.renlario.aonicardv.download.DownloadManager;
import cn.renlario.aonicardv.download.DownloadSubscriber;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.widget.EditPopWindow;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

/**
 * The album tab over files downloaded to the phone: the three folders' grids, select mode, delete and
 * move. Files arrive as a download writes them (DownloadSubscriber, then the media info the download
 * dialog keeps: EXIF in a photo, TAGS on a video's media-store row).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {

    /**
     * These are DownloadManager's type codes, not tab positions: photos appear on page 2, normal
     * videos on page 0 and event videos on page 1.
     */
    static final int DCIM = 0, REC = 1, EVENT = 2;

    /**
     * main is set by openAlbum and read by album(), and by the viewer and player tests through
     * their own instances; it stays null until openAlbum runs.
     */
    MainActivity main;

    /**
     * Downloads a camera file of the given type (DownloadManager's 0/1/2) to the phone; time null keeps
     * no media info. Returns the local path.
     */
    static String download(int type, String name, String time, String resolution) throws Exception {
        // Only these fields of the media info are filled. Duration and fps are the same for every
        // file, and size is set from the body below.
        final CarControl.CarDvThumbnailMediaInfo info = new CarControl.CarDvThumbnailMediaInfo();
        info.file_time = time;
        info.resolution = resolution;
        info.duration = 60;
        info.fps = 30;
        byte[] body;
        if (type == DCIM) {
            Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            // The image is opaque red, so its decoded thumbnail has a green channel near 0, which
            // the photo test uses to tell it from the loading placeholder.
            bitmap.eraseColor(0xFFFF0000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            body = out.toByteArray();
        } else {
            body = new byte[4000000]; // 4 s at the player stand-in's nominal rate
        }
        info.size = body.length;
        // A one-element array lets the anonymous callback report completion, since it can only
        // capture effectively final locals; waitFor polls it.
        final boolean[] saved = {false};
        DownloadCallback callback = new DownloadCallback() {
            public void onProgress(long current, long total) {}
            public void onError(String error) {}
            public void onFailed() {}
            public void onFileSaved(String path, Uri uri) {
                // Photos carry their info in the saved file's EXIF, and videos carry it as
                // info.toString() in the TAGS column of the media-store row at uri. A null time
                // skips both steps, leaving a file with no info.
                if (time != null && type == DCIM) {
                    CacheManager.saveMediaInfoToExif(info, path);
                } else if (time != null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.TAGS, info.toString());
                    RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, null, null);
                }
                saved[0] = true;
            }
        };
        // The local path is split at its last slash into the folder and the file name that
        // DownloadSubscriber takes. For example, a/b/c.MP4 gives cut 4, folder a/b/ and name
        // c.MP4.
        String local = DownloadManager.getInstance().getLocalPath(type, "/tmp/SD0/X/" + name);
        int cut = local.lastIndexOf('/') + 1;
        // The whole body is handed over as a single onNext. The save can finish off the calling
        // thread, which is why the wait below polls for onFileSaved.
        new DownloadSubscriber<ResponseBody>(local.substring(0, cut), local.substring(cut), callback,
                RuntimeEnvironment.getApplication()).onNext(ResponseBody.create(null, body));
        TestHost.waitFor(5000, () -> saved[0]);
        // A canonical path lets tests compare paths with File, or swap a /REC/ segment for
        // /EVENT/, on fully resolved names.
        return new File(local).getCanonicalPath();
    }

    /** Starts the app's main screen and taps its album tab. */
    MainActivity openAlbum() throws Exception {
        // setup() brings the screen to resume before the tab is tapped.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_album).performClick();
        // openAlbum waits until page 0's videoBeans is set, meaning its first scan has finished;
        // cells(0) read earlier could be empty.
        TestHost.waitFor(5000, () -> ((VideoFragment) page(0)).videoBeans != null);
        return main;
    }

    AlbumFragment album() {
        // The lookup is by tag and returns null until the album tab has been shown.
        return (AlbumFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_tag_album");
    }

    <T extends Fragment> T page(int index) {
        // Page fragments are found by the ":" + position suffix on their tags. The method returns
        // null if that page has not been created yet, and the cast to T is unchecked.
        for (Fragment fragment : album().getChildFragmentManager().getFragments()) {
            if (fragment.getTag().endsWith(":" + index)) {
                return (T) fragment;
            }
        }
        return null;
    }

    <T extends View> T view(int id) {
        return album().getView().findViewById(id);
    }

    void selectTab(int index) throws Exception {
        ((TabLayout) view(R.id.tl_album)).getTabAt(index).select();
        idle();
    }

    static void idle() throws Exception {
        // The real-time sleep lets background work post its results back first; idle() alone runs
        // only what is already queued.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's thumbnail cells, each as "resolution label|time label" ("" for a hidden label). */
    List<String> cells(int page) {
        // Page 0 holds normal videos, page 1 event videos and page 2 photos, each in its own grid.
        RecyclerView grid = page(page).getView().findViewById(page == 0 ? R.id.rv_video : page == 1 ? R.id.rv_urgent : R.id.rv_photo);
        List<String> cells = new ArrayList<>();
        // A grid that is not visible counts as empty even if it still has child views, so an empty
        // page reads as an empty list.
        for (int i = 0; grid.getVisibility() == View.VISIBLE && i < grid.getChildCount(); i++) {
            TextView resolution = grid.getChildAt(i).findViewById(R.id.tv_resolution);
            TextView time = grid.getChildAt(i).findViewById(R.id.tv_time);
            // A cell reads, for example, "1080P| 10:10:10". The time label carries its own leading
            // space, which is why callers prepend a date without adding a separator.
            cells.add((resolution.isShown() ? resolution.getText() : "") + "|" + (time.isShown() ? time.getText() : ""));
        }
        return cells;
    }

    View cell(int page, int i) {
        RecyclerView grid = page(page).getView().findViewById(page == 0 ? R.id.rv_video : page == 1 ? R.id.rv_urgent : R.id.rv_photo);
        // This returns the image view that takes taps and long presses; its parent holds the
        // cell's check box.
        return grid.getChildAt(i).findViewById(page == 2 ? R.id.iv_photo : R.id.iv_video);
    }

    /** Taps a title-bar button (ButterKnife lets one tap through per frame, as a finger would). */
    void tap(int id) throws Exception {
        view(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    EditPopWindow popup() {
        // This is the latest popup window shown in the application; select mode is expected to
        // have opened it.
        return (EditPopWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsEachFolderWithLabelsDateHeaderAndEmptyViewAndRescansOnReturn() throws Exception {
        download(REC, "20240101_101010_001.MP4", "2024-01-01 10:10:10", "1920x1080");
        download(REC, "20240101_101110_002.MP4", "2024-01-01 10:11:10", "1280x720");
        download(EVENT, "20240101_101210_003.MP4", null, null); // no media info: not an event video
        download(DCIM, "20240101_101310_004.JPG", "2024-01-01 10:13:10", "1920x1080");
        download(DCIM, "20240101_101410_005.JPG", null, null); // no EXIF time: not listed
        openAlbum();

        // Only the two normal videos with media info appear on page 0; the other files belong to
        // other pages.
        assertEquals(2, cells(0).size());
        // containsAll is used because this test does not fix the grid's order.
        assertTrue(cells(0).containsAll(List.of("1080P| 10:10:10", "720P| 10:11:10")));
        // The first album item is the date header above the cells, not a video.
        assertEquals("2024-01-01", ((VideoFragment) page(0)).albumItems.get(0).text);

        selectTab(2);
        // The photo page fills in only after its tab is selected, so the test polls for it.
        TestHost.waitFor(5000, () -> cells(2).size() == 1);
        assertEquals(List.of("1080P| 10:13:10"), cells(2));
        ImageView thumbnail = (ImageView) cell(2, 0); // the red photo replaces the loading placeholder
        // The check passes only once the decoded red image (green below 50) has replaced the
        // placeholder.
        TestHost.waitFor(5000, () -> thumbnail.getDrawable() instanceof BitmapDrawable
                && Color.green(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(8, 8)) < 50);

        selectTab(1);
        // Page 1's scan is awaited before the empty view is checked; otherwise it could be checked
        // before the scan has finished.
        TestHost.waitFor(5000, () -> ((UrgentFragment) page(1)).videoBeans != null);
        View empty = page(1).getView().findViewById(R.id.layout_no_data_view);
        assertTrue(empty.isShown());
        assertEquals("No event videos yet", ((TextView) empty.findViewById(R.id.tv_empty)).getText().toString());

        // Away on the recorder tab an event video arrives; back on the album the page shows it.
        main.findViewById(R.id.tab_recorder).performClick();
        download(EVENT, "20240101_101510_006.MP4", "2024-01-01 10:15:10", "1920x1080");
        main.findViewById(R.id.tab_album).performClick();
        // The new cell appearing without any other action shows that returning to the tab rescans
        // the folder.
        TestHost.waitFor(5000, () -> cells(1).size() == 1);
        assertEquals(List.of("1080P| 10:15:10"), cells(1));
    }

    @Test
    public void selectModeFromTheButtonOrALongPressCountsTapsSelectsAllAndExits() throws Exception {
        download(REC, "20240101_101010_001.MP4", "2024-01-01 10:10:10", "1920x1080");
        download(REC, "20240101_101110_002.MP4", "2024-01-01 10:11:10", "1280x720");
        openAlbum();
        View bottomBar = main.findViewById(R.id.layout_main_bottom);

        // The Select button switches the title bar into select mode. The tabs and the bottom bar
        // hide while the edit popup shows.
        tap(R.id.tv_right_text);
        assertEquals("Exit", text(R.id.tv_right_text));
        assertEquals("Selected: 0", text(R.id.tv_title));
        assertFalse(view(R.id.tl_album).isShown());
        assertFalse(bottomBar.isShown());
        assertTrue(popup().isShowing());
        // The check box is found through the image's parent, which is the cell.
        CheckBox box = ((View) cell(0, 0).getParent()).findViewById(R.id.cb_select);
        assertTrue(box.isShown());

        cell(0, 0).performClick();
        idle();
        assertEquals("Selected: 1", text(R.id.tv_title));
        // The left label reads "Deselect all" only once every item is selected; with 1 of 2
        // selected it still offers "Select all".
        assertEquals("Select all", text(R.id.tv_left));
        cell(0, 1).performClick();
        idle();
        assertEquals("Selected: 2", text(R.id.tv_title));
        assertEquals("Deselect all", text(R.id.tv_left));
        // Tapping a selected cell again clears it, so the count drops from 2 to 1.
        cell(0, 1).performClick();
        idle();
        assertEquals("Selected: 1", text(R.id.tv_title));

        tap(R.id.tv_left); // select all
        idle();
        assertEquals("Selected: 2", text(R.id.tv_title));
        assertTrue(((CheckBox) ((View) cell(0, 1).getParent()).findViewById(R.id.cb_select)).isChecked());
        tap(R.id.tv_left); // deselect all
        idle();
        assertEquals("Selected: 0", text(R.id.tv_title));
        assertFalse(((CheckBox) ((View) cell(0, 0).getParent()).findViewById(R.id.cb_select)).isChecked());

        tap(R.id.tv_right_text); // exit
        idle();
        assertEquals("Select", text(R.id.tv_right_text));
        assertTrue(view(R.id.tl_album).isShown());
        assertTrue(bottomBar.isShown());
        assertFalse(popup().isShowing());
        // Leaving select mode hides every cell's check box again.
        assertFalse(((View) cell(0, 0).getParent()).findViewById(R.id.cb_select).isShown());

        // A long press enters select mode just as the button does.
        cell(0, 1).performLongClick();
        idle();
        assertEquals("Exit", text(R.id.tv_right_text));
        // Select mode is exited before switching tabs, so page 1 starts in normal mode.
        tap(R.id.tv_right_text);

        // An empty page has nothing to select.
        selectTab(1);
        TestHost.waitFor(5000, () -> ((UrgentFragment) page(1)).videoBeans != null);
        // On an empty page the Select button does nothing, and its label stays "Select".
        tap(R.id.tv_right_text);
        assertEquals("Select", text(R.id.tv_right_text));
    }

    @Test
    public void deleteRemovesTheConfirmedSelectionOnEachTab() throws Exception {
        String first = download(REC, "20240101_101010_001.MP4", "2024-01-01 10:10:10", "1920x1080");
        download(REC, "20240101_101110_002.MP4", "2024-01-01 10:11:10", "1280x720");
        String event = download(EVENT, "20240101_101210_003.MP4", "2024-01-01 10:12:10", "1920x1080");
        String photo = download(DCIM, "20240101_101310_004.JPG", "2024-01-01 10:13:10", "1920x1080");
        openAlbum();

        tap(R.id.tv_right_text);
        // With nothing selected, delete only shows a toast and opens no dialog; the confirm below
        // would otherwise hit the wrong dialog.
        popup().deleteLayout.performClick(); // nothing selected yet
        assertEquals("Select files first", ShadowToast.getTextOfLatestToast());
        // indexOf is used because the grid order is not fixed.
        int index = cells(0).indexOf("1080P| 10:10:10");
        cell(0, index).performClick();
        popup().deleteLayout.performClick();
        // Files are deleted only once the positive button is pressed.
        confirm();
        assertFalse(new File(first).exists());
        assertEquals(List.of("720P| 10:11:10"), cells(0));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // A finished delete also leaves select mode.
        assertEquals("Select", text(R.id.tv_right_text));

        selectTab(1);
        TestHost.waitFor(5000, () -> cells(1).size() == 1);
        tap(R.id.tv_right_text);
        // tv_left selects every cell on the page, here the single event video.
        tap(R.id.tv_left);
        popup().deleteLayout.performClick();
        confirm();
        assertFalse(new File(event).exists());
        assertTrue(page(1).getView().findViewById(R.id.layout_no_data_view).isShown());

        selectTab(2);
        TestHost.waitFor(5000, () -> cells(2).size() == 1);
        // The long press enters select mode, and the tap then selects the photo.
        cell(2, 0).performLongClick();
        idle();
        cell(2, 0).performClick();
        popup().deleteLayout.performClick();
        // Clearing the toasts ensures the "Deleted" checked below comes from this confirm and not
        // from the earlier deletes.
        ShadowToast.reset();
        confirm();
        assertFalse(new File(photo).exists());
        assertTrue(page(2).getView().findViewById(R.id.layout_no_data_view).isShown());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moveTakesTheSelectedNormalVideosToTheEventTab() throws Exception {
        String moved = download(REC, "20240101_101010_001.MP4", "2024-01-01 10:10:10", "1920x1080");
        download(REC, "20240101_101110_002.MP4", "2024-01-01 10:11:10", "1280x720");
        // The same clip was also fetched from the camera's event folder: the move replaces that copy.
        download(EVENT, "20240101_101010_001.MP4", "2024-01-01 10:10:10", "1920x1080");
        openAlbum();

        tap(R.id.tv_right_text);
        cell(0, cells(0).indexOf("1080P| 10:10:10")).performClick();
        // In this popup, shareLayout starts the move to the event folder.
        popup().shareLayout.performClick();
        confirm();
        // The move finishes asynchronously; String.valueOf turns a missing toast into "null" so
        // the comparison never throws.
        TestHost.waitFor(5000, () -> "Moved".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(new File(moved).exists());
        // The moved file keeps its name under the EVENT folder, replacing the copy downloaded
        // there.
        assertTrue(new File(moved.replace("/REC/", "/EVENT/")).exists());
        assertEquals(List.of("720P| 10:11:10"), cells(0));

        selectTab(1);
        TestHost.waitFor(5000, () -> cells(1).size() == 1);
        // Only one event cell shows, so the moved file replaced the earlier copy instead of adding
        // a second one.
        assertEquals(List.of("1080P| 10:10:10"), cells(1));
        tap(R.id.tv_right_text);
        assertFalse(popup().shareLayout.isShown()); // moving is for normal videos only
    }

    @Test
    public void closingTheMainScreenStopsItsAlbumListening() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_album).performClick();
        idle();
        AlbumFragment album = album();
        // The album fragment is registered on the default EventBus while the main screen is alive,
        // and destroying the screen must unregister it.
        assertTrue(EventBus.getDefault().isRegistered(album));
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(album));
    }
}
