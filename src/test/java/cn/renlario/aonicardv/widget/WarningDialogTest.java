/*
 * Shows the warning dialog DialogFactory builds and checks that pressing back leaves it open.
 */
package cn.renlario.aonicardv.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.renlario.aonicardv.util.DialogFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarningDialogTest {
    @Test
    public void backKeyDoesNotCloseTheWarning() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WarningDialog dialog = new DialogFactory().createBaseDialog(activity).setWarning("disconnected");
        dialog.show();
        // onBackPressed is called directly, so the dialog's own handling is what keeps it showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
