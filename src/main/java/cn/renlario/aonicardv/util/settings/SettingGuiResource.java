/*
 * Supplies the display resources for the recorder's settings through one
 * CarControlSettings.onSetSettingItemGuiResource object, GUI_RESOURCE. One of its methods files
 * each setting key under a group with its name string; the other lists, per key, the raw values
 * and the string shown for each. Both write through putItem and putOptions, which build the
 * library's resource objects with the icon fixed at -1. The object keeps no state of its own:
 * everything it produces lives in the maps it is handed.
 */
package cn.renlario.aonicardv.util.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.renlario.aonicardv.R;
import cn.renlario.httpcontrolutil.CarControlSettings;

/**
 * 记录仪设置项的界面资源：分组、显示名称和选项名称。
 * Groups: 0 system, 1 car (recording), 2 Wi-Fi, 3 recorder information. A key without an item
 * entry is not listed; an option without an entry shows its raw value. No item or option has an
 * icon (-1).
 */
public class SettingGuiResource {

    /**
     * Shared and stateless: each call only puts entries into the map it receives, so calling it
     * twice rewrites the same keys with equal entries and leaves any other keys already in the map
     * as they are.
     */
    public static final CarControlSettings.onSetSettingItemGuiResource GUI_RESOURCE = new CarControlSettings.onSetSettingItemGuiResource() {
        // Registers 36 keys, 13 in group 0, 18 in group 1, 1 in group 2 and 4 in group 3; because
        // HashMap.put replaces, a repeated key would keep only its last group and name.
        @Override
        public void pushSettingItemGuiResource(HashMap<String, CarControlSettings.SettingItemGuiResource> hashMap) {
            // 系统设置
            putItem(hashMap, "language", 0, R.string.car_setting_name_language);
            putItem(hashMap, "time", 0, R.string.car_setting_name_time);
            putItem(hashMap, "time_format", 0, R.string.car_setting_name_time_format);
            putItem(hashMap, "volume", 0, R.string.car_setting_name_volume);
            putItem(hashMap, "beep_sound", 0, R.string.car_setting_name_beep_sound);
            putItem(hashMap, "auto_power_off", 0, R.string.car_setting_name_auto_power_off);
            putItem(hashMap, "lcd_auto_off", 0, R.string.car_setting_name_lcd_auto_off);
            putItem(hashMap, "screen_display", 0, R.string.car_setting_name_screen_display);
            putItem(hashMap, "power_off_delay", 0, R.string.car_setting_name_power_off_delay);
            putItem(hashMap, "flicker", 0, R.string.car_setting_name_flicker);
            putItem(hashMap, "format_remind", 0, R.string.car_setting_name_format_remind);
            putItem(hashMap, "format_sd_card", 0, R.string.car_setting_name_format_sd_card);
            // format_sd_card and restore_factory_settings, like driver_id and
            // wifi_password_modify, get an item but no option list.
            putItem(hashMap, "restore_factory_settings", 0, R.string.car_setting_name_restore_factory_settings);
            // 行车设置
            putItem(hashMap, "resolution", 1, R.string.car_setting_name_resolution);
            putItem(hashMap, "loop_recording", 1, R.string.car_setting_name_loop_recording);
            putItem(hashMap, "record_mode", 1, R.string.car_setting_name_record_mode);
            putItem(hashMap, "image_quality", 1, R.string.car_setting_name_image_quality);
            putItem(hashMap, "ev", 1, R.string.car_setting_name_ev);
            putItem(hashMap, "wb", 1, R.string.car_setting_name_wb);
            putItem(hashMap, "mic", 1, R.string.car_setting_name_mic);
            putItem(hashMap, "stamp", 1, R.string.car_setting_name_stamp);
            putItem(hashMap, "driver_id", 1, R.string.car_setting_name_driver_id);
            putItem(hashMap, "gsensor", 1, R.string.car_setting_name_gsensor);
            putItem(hashMap, "parking_mode", 1, R.string.car_setting_name_parking_mode);
            putItem(hashMap, "tired_tip", 1, R.string.car_setting_name_tired_tip);
            putItem(hashMap, "tsr", 1, R.string.car_setting_name_tsr);
            putItem(hashMap, "overspeed", 1, R.string.car_setting_name_overspeed);
            putItem(hashMap, "speed_unit", 1, R.string.car_setting_name_speed_unit);
            putItem(hashMap, "gps_format", 1, R.string.car_setting_name_gps_format);
            putItem(hashMap, "ir_led", 1, R.string.car_setting_name_ir_led);
            putItem(hashMap, "rtsp_switch", 1, R.string.car_setting_name_rtsp_switch);
            // Wi-Fi设置
            putItem(hashMap, "wifi_password_modify", 2, R.string.car_setting_name_wifi_password_modify);
            // 记录仪信息
            putItem(hashMap, "sd_card_size", 3, R.string.car_setting_name_sd_card_size);
            // fw_version, app_version and the other group 3 keys also have no option list, so the
            // values reported for them are shown as they come.
            putItem(hashMap, "fw_version", 3, R.string.car_setting_name_fw_version);
            putItem(hashMap, "app_version", 3, R.string.car_setting_name_app_version);
            // Unlike the other keys this one carries the setting_item_ prefix; it is registered
            // exactly as written, in group 3.
            putItem(hashMap, "setting_item_firmware_update", 3, R.string.car_setting_name_firmware_update);
        }

        // Each call builds a fresh list, so keys sharing raw values such as "off" or "front" still
        // get separate lists, though they point at the same string resources; "normal" in
        // record_mode and image_quality likewise shares car_setting_option_normal.
        @Override
        public void pushSettingOptionGuiResource(HashMap<String, List<CarControlSettings.SettingOptionGuiResource>> hashMap) {
            // The option keys are the recorder's raw values. "ev" has none: its options are shown raw.
            putOptions(hashMap, "language", new String[]{"en", "zh"},
                    new int[]{R.string.car_setting_option_en, R.string.car_setting_option_zh});
            // time uses its own auto and manual strings, while wb and ir_led below share
            // car_setting_option_auto for the same raw value "auto".
            putOptions(hashMap, "time", new String[]{"auto", "manual"},
                    new int[]{R.string.car_setting_option_time_auto, R.string.car_setting_option_time_manual});
            putOptions(hashMap, "time_format", new String[]{"ymd", "mdy", "dmy"},
                    new int[]{R.string.car_setting_option_ymd, R.string.car_setting_option_mdy, R.string.car_setting_option_dmy});
            // volume, gsensor and parking_mode list the same four raw values with the same four
            // strings, in the same order off, low, medium, high.
            putOptions(hashMap, "volume", new String[]{"off", "low", "medium", "high"},
                    new int[]{R.string.car_setting_option_off, R.string.car_setting_option_low, R.string.car_setting_option_medium, R.string.car_setting_option_high});
            putOptions(hashMap, "beep_sound", new String[]{"on", "off"},
                    new int[]{R.string.car_setting_option_on, R.string.car_setting_option_off});
            // Durations are written as raw values such as "1min", "30s" and "15days", and "1min"
            // maps to car_setting_option_1min in every key that offers it.
            putOptions(hashMap, "auto_power_off", new String[]{"off", "1min", "3min", "5min"},
                    new int[]{R.string.car_setting_option_off, R.string.car_setting_option_1min, R.string.car_setting_option_3min, R.string.car_setting_option_5min});
            putOptions(hashMap, "lcd_auto_off", new String[]{"off", "30s", "1min", "3min"},
                    new int[]{R.string.car_setting_option_off, R.string.car_setting_option_30s, R.string.car_setting_option_1min, R.string.car_setting_option_3min});
            putOptions(hashMap, "screen_display", new String[]{"front", "rear", "pip"},
                    new int[]{R.string.car_setting_option_front, R.string.car_setting_option_rear, R.string.car_setting_option_pip});
            putOptions(hashMap, "power_off_delay", new String[]{"off", "10s", "30s", "1min"},
                    new int[]{R.string.car_setting_option_off, R.string.car_setting_option_10s, R.string.car_setting_option_30s, R.string.car_setting_option_1min});
            // The raw values keep their capitals, "50Hz" and "60Hz", though the resources are
            // named in lower case; resolution below does the same with "2160P" and the rest.
            putOptions(hashMap, "flicker", new String[]{"50Hz", "60Hz"},
                    new int[]{R.string.car_setting_option_50hz, R.string.car_setting_option_60hz});
            putOptions(hashMap, "format_remind", new String[]{"off", "15days", "30days"},
                    new int[]{R.string.car_setting_option_off, R.string.car_setting_option_15days, R.string.car_setting_option_30days});
            putOptions(hashMap, "resolution", new String[]{"2160P", "1440P", "1080P", "720P"},
                    new int[]{R.string.car_setting_option_2160p, R.string.car_setting_option_1440p, R.string.car_setting_option_1080p, R.string.car_setting_option_720p});
            putOptions(hashMap, "loop_recording", new String[]{"1min", "3min", "5min"},
                    new int[]{R.string.car_setting_option_1min, R.string.car_setting_option_3min, R.string.car_setting_option_5min});
            putOptions(hashMap, "record_mode", new String[]{"normal", "timelapse"},
                    new int[]{R.string.car_setting_option_normal, R.string.car_setting_option_timelapse});
            putOptions(hashMap, "image_quality", new String[]{"fine", "normal", "economy"},
                    new int[]{R.string.car_setting_option_fine, R.string.car_setting_option_normal, R.string.car_setting_option_economy});
            putOptions(hashMap, "wb", new String[]{"auto", "daylight", "cloudy", "tungsten", "fluorescent"},
                    new int[]{R.string.car_setting_option_auto, R.string.car_setting_option_daylight, R.string.car_setting_option_cloudy, R.string.car_setting_option_tungsten, R.string.car_setting_option_fluorescent});
            putOptions(hashMap, "mic", new String[]{"on", "off"},
                    new int[]{R.string.car_setting_option_on, R.string.car_setting_option_off});
            // stamp pairs four raw values with stamp-specific strings; its "time" is a value here,
            // unrelated to the time key above.
            putOptions(hashMap, "stamp", new String[]{"time", "speed", "gps", "driver_id"},
                    new int[]{R.string.car_setting_option_stamp_time, R.string.car_setting_option_stamp_speed, R.string.car_setting_option_stamp_gps, R.string.car_setting_option_stamp_driver_id});
            putOptions(hashMap, "gsensor", new String[]{"off", "low", "medium", "high"},
                    new int[]{R.string.car_setting_option_off, R.string.car_setting_option_low, R.string.car_setting_option_medium, R.string.car_setting_option_high});
            putOptions(hashMap, "parking_mode", new String[]{"off", "low", "medium", "high"},
                    new int[]{R.string.car_setting_option_off, R.string.car_setting_option_low, R.string.car_setting_option_medium, R.string.car_setting_option_high});
            putOptions(hashMap, "tired_tip", new String[]{"off", "1h", "2h", "4h"},
                    new int[]{R.string.car_setting_option_off, R.string.car_setting_option_1h, R.string.car_setting_option_2h, R.string.car_setting_option_4h});
            putOptions(hashMap, "tsr", new String[]{"on", "off"},
                    new int[]{R.string.car_setting_option_on, R.string.car_setting_option_off});
            // The numeric raw values "60" to "120" are paired by position with the kmh strings, so
            // reordering one array without the other would show the wrong speed.
            putOptions(hashMap, "overspeed", new String[]{"off", "60", "80", "100", "120"},
                    new int[]{R.string.car_setting_option_off, R.string.car_setting_option_60kmh, R.string.car_setting_option_80kmh, R.string.car_setting_option_100kmh, R.string.car_setting_option_120kmh});
            putOptions(hashMap, "speed_unit", new String[]{"kmh", "mph"},
                    new int[]{R.string.car_setting_option_kmh, R.string.car_setting_option_mph});
            putOptions(hashMap, "gps_format", new String[]{"dd", "dms"},
                    new int[]{R.string.car_setting_option_dd, R.string.car_setting_option_dms});
            putOptions(hashMap, "ir_led", new String[]{"auto", "on", "off"},
                    new int[]{R.string.car_setting_option_auto, R.string.car_setting_option_on, R.string.car_setting_option_off});
            // rtsp_switch offers only front and rear, reusing the screen_display strings but
            // without "pip".
            putOptions(hashMap, "rtsp_switch", new String[]{"front", "rear"},
                    new int[]{R.string.car_setting_option_front, R.string.car_setting_option_rear});
        }
    };

    /**
     * Wraps group and name into a SettingItemGuiResource with icon -1 and stores it under key,
     * replacing any earlier entry for that key.
     */
    private static void putItem(HashMap<String, CarControlSettings.SettingItemGuiResource> hashMap, String key, int groupId, int strResId) {
        hashMap.put(key, new CarControlSettings.SettingItemGuiResource(groupId, strResId, -1));
    }

    /**
     * optionKeys[i] is shown with strResIds[i].
     */
    private static void putOptions(HashMap<String, List<CarControlSettings.SettingOptionGuiResource>> hashMap, String key, String[] optionKeys, int[] strResIds) {
        // The list follows optionKeys order, so language gives en then zh; if strResIds is shorter
        // the loop throws ArrayIndexOutOfBoundsException, and extra ids are ignored.
        List<CarControlSettings.SettingOptionGuiResource> list = new ArrayList<>();
        for (int i = 0; i < optionKeys.length; i++) {
            list.add(new CarControlSettings.SettingOptionGuiResource(optionKeys[i], strResIds[i], -1));
        }
        // Replaces any earlier list for key rather than adding to it.
        hashMap.put(key, list);
    }
}
