/*
 * Keeps one process-wide, static list of device setting items, rebuilt from a JSON array by
 * parseAllSettings and then searched linearly by key or updated in place by
 * setSettingItemCurValue. Display resources live in two static maps that stay empty until a
 * callback is registered with setSetSettingItemGuiResource and initGuiResource hands the maps to
 * it to fill. Lookups by key or group return null or an empty list before that order of calls has
 * happened. Every method, including the instance method clear, works on the same static state.
 */
package cn.renlario.httpcontrolutil;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarControlSettings {
    /**
     * Shared list returned as-is by getAllSettingItems and parseAllSettings, so holders of it see
     * every later clear and reparse.
     */
    private static List<SettingItem> allSettingItems = new ArrayList<>();
    private static String TAG = CarControlSettings.class.getSimpleName();
    /**
     * Stays null until setSetSettingItemGuiResource is called; while it is null, initGuiResource
     * does nothing and both maps remain empty.
     */
    private static onSetSettingItemGuiResource settingItemGuiResourceFunc = null;
    private static HashMap<String, SettingItemGuiResource> settingItemhashMap = new HashMap<>();
    private static HashMap<String, List<SettingOptionGuiResource>> settingOptionhashMap = new HashMap<>();

    /**
     * Appends without checking for an existing key; with duplicates, getSettingItem and
     * setSettingItemCurValue only ever reach the first one.
     */
    private static void addSettingItem(String settingItemKey, String settingItemValue, List<String> settingItemOptions) {
        SettingItem settingItem = new SettingItem();
        settingItem.settingItemKey = settingItemKey;
        settingItem.settingItemValue = settingItemValue;
        settingItem.settingItemOptions = settingItemOptions;
        allSettingItems.add(settingItem);
    }

    /**
     * 获取所有设置
     */
    public static List<SettingItem> getAllSettingItems() {
        // The live list, not a copy: changing it changes what every other method here sees.
        return allSettingItems;
    }

    /**
     * get the SettingItem with the given key
     */
    public static SettingItem getSettingItem(String settingItemKey) {
        // Keys are never null here, because parseAllSettings only adds items that have a key; the
        // first match in parse order wins.
        for (int i = 0; i < allSettingItems.size(); i++) {
            if (allSettingItems.get(i).settingItemKey.equals(settingItemKey)) {
                return allSettingItems.get(i);
            }
        }
        // Also reached after a failed or empty parse, because parseAllSettings clears the list
        // first.
        return null;
    }

    public static SettingItemGuiResource getSettingItemGuiResource(String settingItemKey)
    {
        if(settingItemhashMap.containsKey(settingItemKey))
            return settingItemhashMap.get(settingItemKey);
        else
            return null;
    }

    /**
     * Returns setting items in parse order whose registered GUI resource has this group id. Items
     * without a resource are left out, so the result is empty until initGuiResource has filled the
     * item map.
     */
    public static List<SettingItem> getSettingItemGuiResourceListByType(int groupId)
    {
        List<SettingItem> settingItemList = new ArrayList<>();
        for(int i=0;i<allSettingItems.size();i++){
            SettingItem item = allSettingItems.get(i);
            if(item != null)
            {
                SettingItemGuiResource itemGuiResource = getSettingItemGuiResource(item.settingItemKey);
                if(itemGuiResource != null && itemGuiResource.settingItemGroupId == groupId){
                    settingItemList.add(allSettingItems.get(i));
                }
            }
        }
        return settingItemList;
    }

    public static List<SettingOptionGuiResource> getSettingOptionGuiResource(String settingItemKey)
    {
        if(settingOptionhashMap.containsKey(settingItemKey))
            return settingOptionhashMap.get(settingItemKey);
        else
            return null;
    }

    /**
     * Null when the item has no option list registered or none of its options has this key.
     */
    public static SettingOptionGuiResource getSettingOptionGuiResourceByKey(String settingItemKey,String settingOptionKey)
    {
        List<SettingOptionGuiResource> optionGuiResourceList = getSettingOptionGuiResource(settingItemKey);
        if(optionGuiResourceList == null)
            return null;
        for(int i=0;i<optionGuiResourceList.size();i++)
        {
            if(optionGuiResourceList.get(i).settingOptionKey.equals(settingOptionKey))
                return optionGuiResourceList.get(i);
        }
        return null;
    }

    /**
     * The maps are passed by reference so the callback fills them in place; item resources are
     * pushed before option resources.
     */
    public static void initGuiResource(){

        if(settingItemGuiResourceFunc != null)
        {
            settingItemGuiResourceFunc.pushSettingItemGuiResource(CarControlSettings.settingItemhashMap);
            settingItemGuiResourceFunc.pushSettingOptionGuiResource(CarControlSettings.settingOptionhashMap);
        }
    }

    /**
     * Returns the shared list on success, or null when the input is null, empty or not valid JSON.
     */
    public static List<SettingItem> parseAllSettings(String jsonStr) {
        try {

            // Cleared before the input is checked, so a null, empty or broken string still wipes
            // the previous settings.
            allSettingItems.clear();
            if (jsonStr == null || jsonStr.length() <= 0)
                return null;

            // Expects an array of objects, e.g. [{"mic":"on","options":"on,off"}], which gives key
            // "mic", value "on" and options ["on","off"].
            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int count = 0; count < jsonArray.length(); count++) {
                String keyStr = null;
                String valueStr = null;
                String optionStr = null;

                JSONObject keyValueObj = jsonArray.getJSONObject(count);
                Iterator<String> iterator = keyValueObj.keys();
                // Every key other than "options" overwrites keyStr and valueStr, so an object with
                // two such keys keeps only the one iterated last.
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (key.equals("options")) {
                        optionStr = keyValueObj.getString(key);
                    } else {
                        keyStr = key;
                        valueStr = keyValueObj.getString(key);
                    }
                }

                // An object holding only "options", or no keys at all, adds no item.
                if (keyStr != null) {
                    addSettingItem(keyStr, valueStr, parseSettingOptions(optionStr));
                }

            }
        } catch (Exception e) {
            // Items added before the failing element stay in the shared list even though null is
            // returned.
            Log.e(TAG, "parseAllSettings: " + e.getMessage());
            return null;
        }
        return allSettingItems;
    }


    /**
     * Examples: null or "" gives null; "720P" gives ["720P"]; "1080P,720P" gives ["1080P","720P"];
     * "a,b," gives ["a","b"] because split drops trailing empty strings.
     */
    public static List<String> parseSettingOptions(String optionString) {
        if (optionString == null || optionString.length() <= 0)
            return null;
        if (!optionString.contains(",")) {
            List<String> liststr = new ArrayList<>();
            liststr.add(optionString);
            return liststr;
        } else {
            // Arrays.asList returns a fixed-size list, so add or remove on it throws, while the
            // single-value branch returns a growable ArrayList.
            return Arrays.asList(optionString.split(","));
        }
    }

    /**
     * Although this is an instance method, it empties the static list shared by all callers.
     */
    public void clear() {
        allSettingItems.clear();
    }

    public static class SettingItem implements Serializable {
        public String settingItemKey = null;
        public String settingItemValue = null;
        /**
         * parseAllSettings replaces this default with null when the object has no "options" key.
         */
        public List<String> settingItemOptions = new ArrayList<>();

        @Override
        public String toString() {
            return "SettingItem{" +
                    "settingItemKey='" + settingItemKey + '\'' +
                    ", settingItemValue='" + settingItemValue + '\'' +
                    ", settingItemOptions=" + settingItemOptions +
                    '}';
        }
    }

    /*
    *  用于UI显示
    * */

    public static class SettingItemGuiResource {
        /**
         * Compared with the groupId argument in getSettingItemGuiResourceListByType.
         */
        public int settingItemGroupId       = -1;
        public int settingItemDisplayStrId  = -1;               //用于显示的字符串资源ID
        public int settingItemDisplayIconId = -1;               //图标资源ID

        public SettingItemGuiResource(int groupId,int strResId,int iconResId)
        {
            settingItemGroupId          = groupId;
            settingItemDisplayStrId     = strResId;
            settingItemDisplayIconId    = iconResId;
        }
    }

    /**
     * Implementations receive the shared maps and must put entries into them, keyed by setting
     * item key.
     */
    public interface onSetSettingItemGuiResource
    {
        void pushSettingItemGuiResource(HashMap<String, SettingItemGuiResource> hashMap);
        void pushSettingOptionGuiResource(HashMap<String, List<SettingOptionGuiResource>> hashMap);
    }

    public static class SettingOptionGuiResource{

        public int settingOptionDisplayStrId    = -1;
        public int settingOptionDisplayIconId   = -1;
        public String settingOptionKey          = null;

        /**
         * Unlike SettingItemGuiResource, an option resource carries its own key, which
         * getSettingOptionGuiResourceByKey matches against.
         */
        public SettingOptionGuiResource(String settingOptionKey,int resId,int iconResId)
        {
            this.settingOptionDisplayStrId = resId;
            this.settingOptionDisplayIconId = iconResId;
            this.settingOptionKey = settingOptionKey;
        }
    }

    /**
     * Only stores the callback; initGuiResource must be called afterwards for the maps to be
     * filled.
     */
    public static void setSetSettingItemGuiResource(onSetSettingItemGuiResource resFunc)
    {
        settingItemGuiResourceFunc = resFunc;
    }

    /**
     * Returns 0 after updating the first item with this key, or -1 when no item has it; it never
     * adds a new item.
     */
    public static int setSettingItemCurValue(String key,String value){

        for(int i=0;i<allSettingItems.size();i++){
            if(allSettingItems.get(i).settingItemKey.equals(key)){
                allSettingItems.get(i).settingItemValue = value;
                return 0;
            }
        }
        return -1;
    }
}
