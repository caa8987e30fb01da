/*
 * Checks the privacy screen under Robolectric. A double tap on the detail link starts
 * PrivacyDetailActivity only once. The disagree button shows a dialog, and its OK closes the
 * dialog without finishing the screen or starting anything.
 */
package cn.renlario.aonicardv.module.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.renlario.aonicardv.R;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void linkOpensTheDetailOnceAndDisagreeShowsTheDialog() throws Exception {
        // Taps within 800 ms (real time) of the last one, on any privacy screen, are ignored.
        Thread.sleep(800);
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView content = privacy.findViewById(R.id.tv_privacy_content);
        Spanned text = (Spanned) content.getText();
        // Takes the first ClickableSpan in the text. The next assertion ties it to the detail
        // title, so a reordered text fails here rather than at the click.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertTrue(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString()
                .contains(privacy.getString(R.string.privacy_detail_title)));
        link.onClick(content);
        // This second tap lands inside the 800 ms window of the first, so only one start is
        // recorded, and the assertNull after the first pop shows the queue is then empty.
        link.onClick(content);
        assertEquals(PrivacyDetailActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(privacy).getNextStartedActivity());

        // Sleeps again so the disagree tap falls outside the window opened by the link taps.
        Thread.sleep(800);
        privacy.findViewById(R.id.tv_privacy_no_agree).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(privacy.isFinishing());
        assertNull(shadowOf(privacy).getNextStartedActivity());
    }
}
