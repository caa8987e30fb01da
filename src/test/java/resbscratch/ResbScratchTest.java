package resbscratch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.util.settings.SettingGuiResource;
import cn.renlario.httpcontrolutil.CarControlSettings;

// Scratch (not committed): renders the recorder layouts and checks the settings GUI resources.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w960dp-h540dp-land-mdpi")
public class ResbScratchTest {
    public static class A extends AppCompatActivity {}

    @Test
    public void render() throws Exception {
        A a = Robolectric.buildActivity(A.class).setup().get();
        a.setTheme(R.style.AppTheme);
        String[] names = {"fragment_recorder", "activity_vlc_recorder", "activity_recorder", "activity_ev", "activity_recorder_album",
                "fragment_recorder_video", "fragment_recorder_urgent_video", "fragment_recorder_photo", "item_recorder_setting", "item_setting_select",
                "pop_recorder_edit", "dialog_recorder_album_download", "item_recorder_album_dwnload", "activity_recorder_setting",
                "activity_setting_select", "activity_time_setting", "activity_driver_number", "activity_wifi_setting",
                "activity_recorder_big_image", "activity_recorder_play_video"};
        LayoutInflater inf = LayoutInflater.from(a).cloneInContext(a);
        inf.setFactory2(new LayoutInflater.Factory2() {
            public View onCreateView(View parent, String name, Context c, AttributeSet attrs) {
                if (name.startsWith("cn.renlario")) {
                    TextView t = new TextView(c, attrs);
                    t.setText(name.substring(name.lastIndexOf('.') + 1));
                    t.setBackgroundColor(0xFF607D8B);
                    return t;
                }
                return null;
            }
            public View onCreateView(String name, Context c, AttributeSet attrs) { return null; }
        });
        for (String n : names) {
            int id = R.layout.class.getField(n).getInt(null);
            View v = inf.inflate(id, new FrameLayout(a), false);
            // Show everything the code shows at start-up.
            if (n.contains("recorder") && n.startsWith("activity_") && v.findViewById(R.id.layout_fullscreen_option) != null) {
                v.findViewById(R.id.layout_fullscreen_option).setVisibility(View.VISIBLE);
                v.findViewById(R.id.ll_exit_fullscreen).setVisibility(View.VISIBLE);
                v.findViewById(R.id.ll_recorder_clarity).setVisibility(View.VISIBLE);
                v.findViewById(R.id.tv_sound_volume).setVisibility(View.VISIBLE);
                ((android.widget.ImageView) v.findViewById(R.id.iv_loading)).setImageResource(R.mipmap.loading);
            }
            int w = 960, h = n.startsWith("item") || n.startsWith("pop") ? 80 : 540;
            if (n.startsWith("dialog")) { w = 360; h = 300; }
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, w, h);
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xFFFFFFFF);
            v.draw(new android.graphics.Canvas(b));
            try (FileOutputStream o = new FileOutputStream("/tmp/resb/shots/" + n + ".png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
        }
    }

    @Test
    public void guiResources() throws Exception {
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        CarControlSettings.setSetSettingItemGuiResource(SettingGuiResource.GUI_RESOURCE);
        CarControlSettings.initGuiResource();
        for (int g = 0; g < 4; g++) {
            System.out.println("group " + g);
        }
        Field f = CarControlSettings.class.getDeclaredField("settingItemhashMap");
        f.setAccessible(true);
        java.util.Map<String, CarControlSettings.SettingItemGuiResource> items = (java.util.Map) f.get(null);
        Field f2 = CarControlSettings.class.getDeclaredField("settingOptionhashMap");
        f2.setAccessible(true);
        java.util.Map<String, List<CarControlSettings.SettingOptionGuiResource>> opts = (java.util.Map) f2.get(null);
        for (String k : new java.util.TreeSet<>(items.keySet())) {
            CarControlSettings.SettingItemGuiResource r = items.get(k);
            StringBuilder sb = new StringBuilder(r.settingItemGroupId + " | " + k + " | " + c.getString(r.settingItemDisplayStrId) + " | ");
            List<CarControlSettings.SettingOptionGuiResource> l = opts.get(k);
            if (l != null) for (CarControlSettings.SettingOptionGuiResource o : l) sb.append(o.settingOptionKey).append("=").append(c.getString(o.settingOptionDisplayStrId)).append(", ");
            System.out.println(sb);
        }
        for (String k : opts.keySet()) if (!items.containsKey(k)) throw new AssertionError("options without item " + k);
    }
}
