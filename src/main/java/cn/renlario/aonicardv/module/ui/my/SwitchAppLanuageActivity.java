/*
 * Lets the user pick the app language from a list that onCreate builds out of a comma-separated
 * code string, mapping each code to a native display name. refreshSelection marks the entry whose
 * code matches the stored "app_lanuage" value and hands the list to LanguageAdapter, both at
 * startup and after a change. Picking a different entry stores its code, applies it as the
 * application locale, derives the map type from it and relaunches MainActivity in a fresh task.
 * Picking the entry that is already selected just closes the screen.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.LanguageSwitchBean;
import cn.renlario.aonicardv.i.adapter.LanguageAdapter;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.LocaleUtil;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.aonicardv.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * desc：切换语言
 */
public class SwitchAppLanuageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Language picker. It lists the codes in languages, marks the stored one, and restarts the app
     * task on a change.
     */
    private TextView titleView;
    /**
     * Entries in the order of the code string, so a list position is also an index into this list;
     * refreshSelection rewrites their select flags.
     */
    private List<LanguageSwitchBean> languageList = new ArrayList<>();
    private ListView listView;
    private LanguageAdapter languageAdapter;


    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                //关闭当前返回界面
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other screens, super.onCreate runs first here, and the views are looked up
        // directly in onCreate rather than in initView.
        setContentView(R.layout.activity_switch_app_lanuage);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.my_switch_app_language));
        findViewById(R.id.tv_back).setOnClickListener(this);
        listView = findViewById(R.id.lv_switch_language);
        languageAdapter = new LanguageAdapter(this);
        listView.setAdapter(languageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compared with the tapped position to tell a reselect from a change.
                int selectedPosition = languageAdapter.getSelectedPosition();
                // Set on every tap, including a tap on the entry that is already selected.
                PrefsUtil.putBoolean("is_user_setting_lanuage", true);
                if (selectedPosition == position) {
                    //1、如果点击是对应已经选择的，直接过
                    finish();
                } else {
                    PrefsUtil.putString("app_lanuage", languageAdapter.getItem(position).getNameType());
                    // The value read back is the code that drives the locale, the list marks and
                    // the map type below.
                    String lang = PrefsUtil.getString("app_lanuage", "zh");
                    LocaleUtil.setAppLocale(MyApplication.getInstance(), new Locale(lang));
                    //每次切换数据都变了。刷新界面选中
                    refreshSelection();
                    // Both Chinese variants give map type 0 and every other code gives 1. The
                    // value is kept in MyApplication.mapType and persisted as "type_map".
                    if (lang.equals("zh") || lang.equals("zh-hant")) {
                        MyApplication.mapType = 0;
                        PrefsUtil.putInt("type_map", MyApplication.mapType);
                    } else {
                        MyApplication.mapType = 1;
                        PrefsUtil.putInt("type_map", MyApplication.mapType);
                    }
                    Intent intent = new Intent(SwitchAppLanuageActivity.this, MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK finishes every activity in the current
                    // task, including this one and the settings screen, so MainActivity starts
                    // again with the new locale applied.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            }
        });
        // split drops the trailing empty string, so this yields two codes, "zh" and "en"; the
        // chain below also handles codes that this string does not list.
        String languages = "zh,en,";
        String[] languageCodes = languages.split(",");
        if (languageCodes.length <= 0) {
            return;
        }
        for (int i = 0; i < languageCodes.length; i++) {
            LanguageSwitchBean bean = new LanguageSwitchBean();
            bean.setSelect(false);
            // Each known code gets its native name and the same code as its type; the names match
            // those SettingActivity shows for the stored code.
            if (languageCodes[i].equals("zh")) {
                bean.setName("简体中文");
                bean.setNameType("zh");
            } else if (languageCodes[i].equals("en")) {
                bean.setName("English");
                bean.setNameType("en");
            } else if (languageCodes[i].equals("zh-hant")) {
                bean.setName("繁體中文");
                bean.setNameType("zh-hant");
            } else if (languageCodes[i].equals("lt")) {
                bean.setName("lietuvių");
                bean.setNameType("lt");
            } else if (languageCodes[i].equals("et")) {
                bean.setName("Eesti");
                bean.setNameType("et");
            } else if (languageCodes[i].equals("lv")) {
                bean.setName("latviešu");
                bean.setNameType("lv");
            } else if (languageCodes[i].equals("pl")) {
                bean.setName("Polski");
                bean.setNameType("pl");
            } else if (languageCodes[i].equals("ro")) {
                bean.setName("Română");
                bean.setNameType("ro");
            } else if (languageCodes[i].equals("ru")) {
                bean.setName("Pусский ");
                bean.setNameType("ru");
            } else if (languageCodes[i].equals("uk")) {
                bean.setName("Українськa ");
                bean.setNameType("uk");
            } else if (languageCodes[i].equals("sk")) {
                bean.setName("Slovenčina ");
                bean.setNameType("sk");
            } else if (languageCodes[i].equals("es")) {
                bean.setName("Español");
                bean.setNameType("es");
            } else if (languageCodes[i].equals("de")) {
                bean.setName("Deutsche");
                bean.setNameType("de");
            } else if (languageCodes[i].equals("it")) {
                bean.setName("Italiano");
                bean.setNameType("it");
            } else if (languageCodes[i].equals("fr")) {
                bean.setName("Français");
                bean.setNameType("fr");
            } else if (languageCodes[i].equals("cs")) {
                bean.setName("Český");
                bean.setNameType("cs");
            } else if (languageCodes[i].equals("hu")) {
                bean.setName("Magyar");
                bean.setNameType("hu");
            }
            languageList.add(bean);
        }
        Logger.logError("------------", "-----------mDataList---size-:" + languageList.size());
        //更新列表数据
        refreshSelection();
    }

    /**
     * Marks only the entry whose code equals the stored value and clears the rest, then hands the
     * whole list to the adapter. If no entry matches, none is marked.
     */
    private void refreshSelection() {
        String lang = PrefsUtil.getString("app_lanuage", "zh");
        for (int i = 0; i < languageList.size(); i++) {
            if (languageList.get(i).getNameType().equals(lang)) {
                languageList.get(i).setSelect(true);
            } else {
                languageList.get(i).setSelect(false);
            }
        }
        languageAdapter.setItems(languageList);
    }
}
