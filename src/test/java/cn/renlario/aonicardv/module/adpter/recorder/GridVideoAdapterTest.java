/*
 * Tests the recorder's video grid adapter inside a bare activity. Three VideoBeans feed a
 * GridVideoAdapter shown by a three-column RecyclerView, and the adapter is driven only by
 * EventBus events, as the screens would send them. The test subscribes to the same default bus to
 * record ItemCheckedEvents. setUp registers both subscribers and tearDown unregisters both,
 * because the default bus outlives each test and a stale subscriber would keep receiving posts.
 */
package cn.renlario.aonicardv.module.adpter.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.data.EditModeEvent;
import cn.renlario.aonicardv.data.ItemCheckedEvent;
import cn.renlario.aonicardv.data.CheckAllEvent;
import cn.renlario.aonicardv.module.ui.recorder.RecorderUrgentVideoFragment;
import cn.renlario.aonicardv.module.ui.recorder.RecorderVideoFragment;
import cn.renlario.httpcontrolutil.CarControl;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridVideoAdapterTest {
    /**
     * Filled by onItemChecked in the order events arrive; its default posting mode delivers them
     * during the call that posts them.
     */
    private final List<Boolean> checkedStates = new ArrayList<>();
    private final List<VideoBean> videos = new ArrayList<>();
    private GridVideoAdapter adapter;
    private RecyclerView rv;

    @Subscribe
    public void onItemChecked(ItemCheckedEvent event) {
        checkedStates.add(event.checked);
    }

    @Before
    public void setUp() {
        // Created only, so the page is added (as its adapter requires) without building its view.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        // The fragment is added through the activity's manager because the adapter needs a page
        // that is attached.
        RecorderVideoFragment fragment = new RecorderVideoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        for (int i = 0; i < 3; i++) {
            // All three share one date string and differ only in the digit i, giving three
            // distinct paths.
            videos.add(new VideoBean("2024-01-31", "/tmp/SD0/NORMAL/20240131_12000" + i + "_00" + i + ".MP4", 0L));
        }
        adapter = new GridVideoAdapter(videos, fragment, 3);
        // Subscribes the adapter to the bus, so edit-mode and check-all posts reach it.
        adapter.register();
        EventBus.getDefault().register(this);
        rv = new RecyclerView(activity);
        rv.setLayoutManager(new GridLayoutManager(activity, 3));
        rv.setAdapter(adapter);
    }

    @After
    public void tearDown() {
        adapter.unregister();
        EventBus.getDefault().unregister(this);
    }

    private CheckBox box(int position) {
        // A 3000 by 3000 pass binds all three cells; without measure and layout,
        // findViewHolderForAdapterPosition returns null. Running it on every lookup also rebinds
        // the cells after each event.
        rv.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 3000, 3000);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_select);
    }

    @Test
    public void selectAllChecksEveryItemShownInSelectMode() {
        // Item 1 is marked checked beforehand, yet its box is expected to be unchecked once edit
        // mode starts. Check-all must then set every bean and every bound box.
        videos.get(1).setCheck(true);
        EventBus.getDefault().post(new EditModeEvent(true));
        assertEquals(View.VISIBLE, box(1).getVisibility());
        assertEquals(false, box(1).isChecked());
        EventBus.getDefault().post(new CheckAllEvent(true));
        for (int i = 0; i < 3; i++) {
            assertTrue(videos.get(i).isCheck());
            assertTrue(box(i).isChecked());
        }
    }

    @Test
    public void onlyATouchOnTheBoxSelectsAndReportsTheItem() {
        EventBus.getDefault().post(new EditModeEvent(true));
        CheckBox box = box(2);
        // A programmatic setChecked without a press neither reports nor selects anything. Only the
        // pressed box, which is how a touch looks, marks the bean and posts a single true.
        box.setChecked(true);
        assertEquals(List.of(), checkedStates);
        box.setChecked(false);
        box.setPressed(true);
        box.setChecked(true);
        assertTrue(videos.get(2).isCheck());
        assertEquals(List.of(true), checkedStates);
    }

    @Test
    public void cachedInfoShowsTheResolutionAndTimeOnEitherVideoGrid() throws Exception {
        // Writes a small JPEG at the item's cache path and stores the media info as its EXIF data,
        // which the adapters read when they bind a cell.
        String cache = CacheManager.getCachePath(videos.get(0).getPath());
        new File(cache).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cache)) {
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CarControl.CarDvThumbnailMediaInfo info = new CarControl.CarDvThumbnailMediaInfo();
        info.file_time = "2024-01-31 12:00:00";
        info.resolution = "1920x1080";
        // "1920x1080" is expected to appear as "1080P", and the file time is expected to be shown
        // as stored.
        CacheManager.saveMediaInfoToExif(info, cache);
        // The event videos' grid binds its cells the same way.
        FragmentActivity activity = (FragmentActivity) rv.getContext();
        RecorderUrgentVideoFragment events = new RecorderUrgentVideoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(events, "events").commitNow();
        for (RecyclerView.Adapter<?> grid : List.of(adapter, new RecorderUrgentVideoAdapter(videos, events, 3))) {
            rv.setAdapter(grid);
            // The cell is taken as the checkbox's parent, so this relies on the box sitting
            // directly in the cell's root.
            View cell = (View) box(0).getParent();
            assertEquals("1080P", ((TextView) cell.findViewById(R.id.tv_resolution)).getText().toString());
            TextView time = cell.findViewById(R.id.tv_time);
            assertEquals(View.VISIBLE, time.getVisibility());
            assertEquals("2024-01-31 12:00:00", time.getText().toString());
        }
        // Removes the cached file so no later test finds media info for this path.
        new File(cache).delete();
    }
}
