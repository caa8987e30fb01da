/*
 * Builds a prompt dialog with CustomDialog's builder on a bare activity and taps both buttons. The
 * test checks that each button reports its DialogInterface role to its listener and that neither
 * closes the dialog itself.
 */
package cn.renlario.aonicardv.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import cn.renlario.aonicardv.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
    @Test
    public void promptButtonsReportTheirRoleAndLeaveDismissToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        // One listener records both buttons, so the list shows both the order and the role of the
        // taps.
        DialogInterface.OnClickListener record = (d, which) -> clicks.add(which);
        CustomDialog dialog = new CustomDialog.CustomDialogBuilder(activity).setMessage("delete?")
                .setPositiveButton("", record).setNegativeButton("", record).createPromptDialog();
        dialog.show();
        dialog.findViewById(R.id.btn_positive).performClick();
        dialog.findViewById(R.id.btn_negative).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
        // The recording listener never dismisses, so a dialog still showing proves the buttons
        // leave closing to the listener.
        assertTrue(dialog.isShowing());
    }
}
