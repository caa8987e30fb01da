/*
 * Lays out a RecyclerView of eight plain views in a three-column grid and asks
 * DateHeaderDecoration for each item's offsets, using two date groups of four items. Items in the
 * first grid row of a group get a top band of 30 dp, and every other item gets none.
 */
package cn.renlario.aonicardv.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DateHeaderDecorationTest {
    @Test
    public void onlyTheFirstRowOfEachGroupGetsTheHeaderBand() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        // With three columns, group one's first row is positions 0 to 2, and position 3 starts its
        // second row.
        rv.setLayoutManager(new GridLayoutManager(activity, 3));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(activity)) {};
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
            public int getItemCount() { return 8; }
        });
        // Measuring and laying out by hand creates the child views that are passed to
        // getItemOffsets below.
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 300, 2000);
        DateHeaderDecoration decoration = new DateHeaderDecoration(Arrays.asList(
                new DateHeaderDecoration.DateItem(0, "2024-01-31", 4),
                new DateHeaderDecoration.DateItem(4, "2024-02-01", 4)));
        // The band is 30 dp turned into pixels by the screen density and rounded.
        int band = Math.round(30 * activity.getResources().getDisplayMetrics().density);
        // Positions 4 to 6 form the second group's first row and get the band; position 7 wraps to
        // its second row and gets 0.
        int[] expected = {band, band, band, 0, band, band, band, 0};
        for (int i = 0; i < 8; i++) {
            Rect out = new Rect();
            // A new State is enough since the decoration is only asked for offsets here.
            decoration.getItemOffsets(out, rv.getChildAt(i), rv, new RecyclerView.State());
            assertEquals("position " + i, expected[i], out.top);
        }
    }
}
