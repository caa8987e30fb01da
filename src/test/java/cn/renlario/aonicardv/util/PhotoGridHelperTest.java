/*
 * Checks the span flag PhotoGridHelper gives each item of a date-grouped photo grid with three
 * columns, where the last item of a group takes up the rest of its row.
 */
package cn.renlario.aonicardv.util;

import static org.junit.Assert.assertEquals;

import cn.renlario.aonicardv.widget.DateHeaderDecoration.DateItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridHelperTest {
    @Test
    public void lastItemOfAGroupSpansTheRestOfItsRow() {
        // 7 items end on a row of 1, 8 items on a row of 2; 3 items fill their row.
        List<DateItem> groups = Arrays.asList(new DateItem(0, "a", 7), new DateItem(7, "b", 8),
                new DateItem(15, "c", 3));
        int[] spans = new int[18];
        for (int i = 0; i < 18; i++) {
            spans[i] = PhotoGridHelper.getPhotoSpanFlag(groups, i);
        }
        // Group a's 7 items fill two rows plus one, so index 6 spans 3. Group b's 8 items leave
        // two on its last row, so index 14 spans 2. Group c's 3 items fill their row exactly, so
        // all stay 1.
        assertEquals("[1, 1, 1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1]", Arrays.toString(spans));
    }
}
