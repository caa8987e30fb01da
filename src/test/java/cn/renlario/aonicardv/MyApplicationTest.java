/*
 * Runs MyApplication.init repeatedly against shared preferences to check three start-up rules:
 * which language code gets stored, whether a stored speed unit survives, and when the cache
 * directory is wiped. Each step writes preferences first and then calls init, because init reads
 * them on every call. Later steps in a test depend on what the earlier ones left stored.
 */
package cn.renlario.aonicardv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import cn.renlario.aonicardv.util.PrefsUtil;
import cn.renlario.httpcontrolutil.cache.CacheManager;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void languageFollowsThePhoneUnlessTheUserChose() {
        // A French phone is expected to store "zh", so a locale other than English does not simply
        // pass its own code through.
        Locale.setDefault(Locale.FRENCH);
        MyApplication.init(RuntimeEnvironment.getApplication());
        assertEquals("zh", PrefsUtil.getString("app_lanuage", null));

        Locale.setDefault(Locale.ENGLISH);
        MyApplication.init(RuntimeEnvironment.getApplication());
        assertEquals("en", PrefsUtil.getString("app_lanuage", null));

        // Once the user-choice flag is set, init reads the stored name instead of the locale: the
        // display name "简体中文" is expected to become "zh" even though the locale is English.
        PrefsUtil.putBoolean("is_user_setting_lanuage", true);
        PrefsUtil.putString("app_lanuage", "简体中文");
        MyApplication.init(RuntimeEnvironment.getApplication());
        assertEquals("zh", PrefsUtil.getString("app_lanuage", null));
    }

    @Test
    public void invalidSpeedUnitIsReset() {
        // Unit 1 is expected to be kept, and unit 7 to be replaced by 0.
        PrefsUtil.putInt("speed_uint", 1);
        MyApplication.init(RuntimeEnvironment.getApplication());
        assertEquals(1, PrefsUtil.getInt("speed_uint", -1));
        PrefsUtil.putInt("speed_uint", 7);
        MyApplication.init(RuntimeEnvironment.getApplication());
        assertEquals(0, PrefsUtil.getInt("speed_uint", -1));
    }

    @Test
    public void cacheIsClearedOnlyAfterSevenDays() {
        File cache = new File(CacheManager.CACHE_ROOT_DIR);
        cache.mkdirs();
        long day = TimeUnit.DAYS.toMillis(1);
        // Three days since the last clear is under the seven-day limit, so the directory must
        // survive; eight days is over it, so it must be removed.
        PrefsUtil.putLong("last_clear_cache_time", System.currentTimeMillis() - 3 * day);
        MyApplication.init(RuntimeEnvironment.getApplication());
        assertTrue(cache.exists());

        PrefsUtil.putLong("last_clear_cache_time", System.currentTimeMillis() - 8 * day);
        MyApplication.init(RuntimeEnvironment.getApplication());
        assertFalse(cache.exists());
        // Clearing also stamps the current time, so the stored value falls within the last day.
        assertTrue(PrefsUtil.getLong("last_clear_cache_time", 0) > System.currentTimeMillis() - day);
    }
}
