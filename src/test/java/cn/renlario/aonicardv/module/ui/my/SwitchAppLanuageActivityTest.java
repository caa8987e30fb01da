/*
 * Tests the language picker list. It ticks the stored language, and choosing the row already
 * selected just finishes the picker. Choosing the other row stores that language and restarts
 * MainActivity in a fresh task, which then shows the new language's strings. The @After restores
 * PrefsUtil for later tests.
 */
package cn.renlario.aonicardv.module.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class SwitchAppLanuageActivityTest {

    /** PrefsUtil keeps its prefs across tests in this JVM: the next test follows the phone again. */
    @After
    public void phoneLanguageAgain() {
        PrefsUtil.remove("is_user_setting_lanuage");
        PrefsUtil.putString("app_lanuage", "en");
    }

    private static ListView open() {
        Activity picker = Robolectric.buildActivity(SwitchAppLanuageActivity.class).setup().get();
        return picker.findViewById(R.id.lv_switch_language);
    }

    private static void tap(ListView list, int position) {
        // performItemClick is handed the row's child view, so the position must already be laid
        // out; the position is passed as the id too.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void listTicksTheCurrentLanguageAndChoosingTheOtherRestartsInIt() {
        PrefsUtil.putString("app_lanuage", "en");
        ListView list = open();
        // Row 0 is Chinese and row 1 English; with "en" stored, only row 1 has the selected icon.
        assertEquals("简体中文", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_language_name)).getText().toString());
        assertEquals(R.mipmap.icon_unselect, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.iv_language_select)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.icon_selected, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.iv_language_select)).getDrawable()).getCreatedFromResId());

        // Tapping the row already selected finishes the picker with no restart intent.
        tap(list, 1);
        Activity picker = (Activity) list.getContext();
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getNextStartedActivity());

        list = open();
        tap(list, 0);
        // Idling runs the posted save and restart before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zh", PrefsUtil.getString("app_lanuage", null));
        assertEquals(R.mipmap.icon_selected, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.iv_language_select)).getDrawable()).getCreatedFromResId());
        Intent restart = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK with NEW_TASK drops the old stack, so the new MainActivity builds its strings
        // in the new language, as the tab title shows.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("记录仪", ((TextView) main.findViewById(R.id.tab_recorder)).getText().toString());
    }
}
