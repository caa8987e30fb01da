/*
 * Keeps the list of known recorder Wi-Fi networks as a Gson-serialised JSON array in preferences
 * under recorder_connect_list. saveRecorderConnect adds or refreshes an entry and moves the
 * last-connected flag to it. updateRecorderConnect writes one named field into each entry whose
 * SSID matches. Both methods read the whole list, change it in memory and write the whole list
 * back.
 */
package cn.renlario.aonicardv.util;

import android.text.TextUtils;

import cn.renlario.aonicardv.bean.RecorderConnectListBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecorderConnectStore {

    public static void updateRecorderConnect(String wifiSsid, String wifiPasswordTag, String wifiPasswordVal) {
        String recorderConnectList = PrefsUtil.getString("recorder_connect_list", null);
        // With no stored list there is nothing to update, and nothing is written.
        if (TextUtils.isEmpty(recorderConnectList)) return;

        List<RecorderConnectListBean> recorderConnectListBeans = new Gson().fromJson(
                recorderConnectList, new TypeToken<List<RecorderConnectListBean>>(){}.getType()
        );
        JSONObject jsonObject = null;
        for (int i = 0; i < recorderConnectListBeans.size(); i++) {
            RecorderConnectListBean bean = recorderConnectListBeans.get(i);
            if (bean.getWifiSSID().equals(wifiSsid)) {
                // The bean goes through JSON so that a field can be set by its serialised name;
                // wifiPasswordTag must match a Gson field name of RecorderConnectListBean, or the
                // extra key is ignored when the JSON is converted back.
                String json = new Gson().toJson(bean);
                try {
                    jsonObject = new JSONObject(json);
                    jsonObject.put(wifiPasswordTag, wifiPasswordVal);
                    RecorderConnectListBean lastBean = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<RecorderConnectListBean>(){}.getType());
                    // Every entry with this SSID is replaced, not only the first.
                    recorderConnectListBeans.set(i, lastBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // jsonObject is set only when some entry matched, so the list is rewritten only in that
        // case.
        if (jsonObject != null) {
            PrefsUtil.putString(
                    "recorder_connect_list",
                    new Gson().toJson(recorderConnectListBeans)
            );
        }
    }

    public static void saveRecorderConnect(String wifiSsid, String password, String model) {
        String recorderConnectList = PrefsUtil.getString("recorder_connect_list", null);
        List<RecorderConnectListBean> recorderConnectListBeans;
        // Only an absent key starts a new list, and the first saved recorder is marked as last.
        if (recorderConnectList == null) {
            recorderConnectListBeans = new ArrayList<>();
            // first get recorder
            RecorderConnectListBean recorderConnectListBean = new RecorderConnectListBean(
                    wifiSsid, model, true, password
            );
            recorderConnectListBeans.add(recorderConnectListBean);
        } else {
            recorderConnectListBeans = new Gson().fromJson(
                    recorderConnectList,
                    new TypeToken<List<RecorderConnectListBean>>() {
                    }.getType()
            );

            // A stored entry with exactly this SSID takes the first branch. An empty wifiSsid also
            // takes it.
            boolean stored = false;
            for (RecorderConnectListBean bean : recorderConnectListBeans) {
                // The SSID comparison is exact and case-sensitive.
                stored = stored || bean.getWifiSSID().equals(wifiSsid);
            }
            if (TextUtils.isEmpty(wifiSsid) || stored) {
                // The matching entry becomes last and gets the new password, and all other entries
                // lose the flag. With an empty wifiSsid, this clears the flag on every entry whose
                // SSID is not empty and adds nothing.
                for (int i = 0; i < recorderConnectListBeans.size(); i++) {
                    if (recorderConnectListBeans.get(i).getWifiSSID().equals(wifiSsid)) {
                        recorderConnectListBeans.get(i).setLast(true);
                        recorderConnectListBeans.get(i).setWifiPassword(password);
                    } else {
                        recorderConnectListBeans.get(i).setLast(false);
                    }
                }
            } else {
                // The new recorder takes the last flag from the entry that held it.
                for (RecorderConnectListBean bean : recorderConnectListBeans) {
                    bean.setLast(false);
                }
                RecorderConnectListBean recorderConnectListBean = new RecorderConnectListBean(
                        wifiSsid, model, true, password
                );
                recorderConnectListBeans.add(recorderConnectListBean);
            }
        }

        // The whole list is written back on every call, replacing the stored text.
        PrefsUtil.putString(
                "recorder_connect_list",
                new Gson().toJson(recorderConnectListBeans)
        );
    }
}
