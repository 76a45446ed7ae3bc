/*
 * Settings screen that wires each row (guide, about, exit, ROM management, storage directory,
 * Wi-Fi-only download and delete-after-success) to its own listener. On every resume it reloads
 * the two checkboxes and the directory label from AppPreferences, so what is shown always reflects
 * stored values at that moment. It registers with ApplicationManager on create and unregisters on
 * destroy.
 */
package com.baidu.rom.flash.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;

/**
 * 设置界面的Activity
 * 
 */
public class SettingActivity extends Activity {
    private static final String TAG = SettingActivity.class.getSimpleName();
    CheckBox wifiOnlyCheckBox;
    CheckBox deleteRomCheckBox;
    private View guideContainer;
    private View aboutContainer;
    private View manageRomView;
    private View changeDirView;
    private View wifiOnlyView;
    private View deleteRomView;
    private TextView currentDirText;
    private View exitView;

    private void setupActionBar() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.setting);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);

        ImageView backButton = (ImageView) findViewById(R.id.ab_back_icon);
        TextView title = (TextView) findViewById(R.id.ab_title);
        ImageView rightButton = (ImageView) findViewById(R.id.ab_right_btn);

        backButton.setVisibility(View.VISIBLE);
        findViewById(R.id.ab_back_area).setOnClickListener(new SettingCloseListener(this));
        title.setText(R.string.setting);
        rightButton.setVisibility(View.GONE);
    }

    private void setupViews() {
        guideContainer = findViewById(R.id.guide_container);
        aboutContainer = findViewById(R.id.about_container);

        exitView = findViewById(R.id.exit);
        guideContainer.setOnClickListener(new GuideClickListener(this));
        aboutContainer.setOnClickListener(new AboutClickListener(this));
        exitView.setOnClickListener(new QuitClickListener(this));

        manageRomView = findViewById(R.id.manage_rom);
        changeDirView = findViewById(R.id.change_dir);
        wifiOnlyView = findViewById(R.id.wifi_only);
        deleteRomView = findViewById(R.id.delete_rom);
        wifiOnlyCheckBox = (CheckBox) findViewById(R.id.cb_wifi_only);
        deleteRomCheckBox = (CheckBox) findViewById(R.id.cb_delete_rom);
        currentDirText = (TextView) findViewById(R.id.current_dir);
        // The raw workspace path is shown here first; refreshSettings, which runs on resume after
        // onCreate, replaces it with the prefixed form.
        currentDirText.setText(AppPreferences.getCurrentWorkspace(this));

        manageRomView.setOnClickListener(new DeleteRomClickListener(this));
        changeDirView.setOnClickListener(new ChangeDirClickListener(this));
        wifiOnlyView.setOnClickListener(new WlanOnlyToggleListener(this));
        deleteRomView.setOnClickListener(new DeletePkgToggleListener(this));
        // These listeners are attached before refreshSettings first runs, so the setChecked calls
        // there reach them whenever a value changes.
        wifiOnlyCheckBox.setOnCheckedChangeListener(new WlanOnlyCheckListener(this));
        deleteRomCheckBox.setOnCheckedChangeListener(new DeletePkgCheckListener(this));

    }

    // 设置有无选中
    private void refreshSettings() {
        // setChecked fires the OnCheckedChangeListener only when the state actually changes, so
        // reloading an unchanged value does nothing.
        wifiOnlyCheckBox.setChecked(AppPreferences.isWifiOnlyDownload(this));
        deleteRomCheckBox.setChecked(AppPreferences.isDeleteWhenSucceed(this));
        String storagePath = AppPreferences.getCurrentWorkspace(this);
        // For paths under /mnt/, the first four chars and the last char are dropped, so
        // "/mnt/sdcard/" is shown as "/sdcard" after the directory prefix. Other paths are shown
        // whole.
        if (storagePath.startsWith("/mnt/")) {
            currentDirText.setText(getString(R.string.dir)
                    + storagePath.substring(4, storagePath.length() - 1));
        } else {
            currentDirText.setText(getString(R.string.dir) + storagePath);
        }
        LogUtil.logVerbose(TAG,
                "status :" + wifiOnlyCheckBox.isChecked() + deleteRomCheckBox.isChecked());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().register(this);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        setupActionBar();
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().unregister(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean rc = true;
        // Back finishes on key release and consumes the key; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            rc = super.onKeyUp(keyCode, event);
        }
        return rc;
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        // Reloaded before the superclass resume so changes made on other screens appear on return.
        refreshSettings();
        super.onResume();
        StatService.onResume(this);
    }

}
