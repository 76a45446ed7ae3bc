/*
 * Lets the user pick one ROM package file from a list built by a background scan, with a refresh
 * button in the title bar that runs the scan again. The chosen package's key is held in
 * selectedPackage, read from preferences on resume and written back on pause. Back clears the
 * choice before finishing, so the following onPause stores an empty value. The OK button is
 * enabled only while the scanned list has entries.
 */
package com.baidu.rom.flash.ui;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.widget.FileItem;

import java.util.ArrayList;

/**
 * 手动选择SD包界面的Activity
 * 
 */
public class SdcardPackageActivity extends ListActivity {
    static String TAG = SdcardPackageActivity.class.getSimpleName();
    ArrayList packages;
    Context context;
    /**
     * Starts empty until onResume loads the saved choice.
     */
    String selectedPackage = "";
    private PackageScanTask loadTask;
    private ImageView loadingImage;
    private View loadingLayout;

    private Button cancelButton = null;
    private Button okButton = null;

    // 判断文件路径是否合法
    boolean isAscii(String src) {
        boolean rs = false;
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > 127 || chars[i] < 0) {
                return rs;
            }
        }
        rs = true;
        return rs;
    }

    private void setupActionBar() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.sdcard_packages);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);

        ImageView backButton = (ImageView) findViewById(R.id.ab_back_icon);
        TextView title = (TextView) findViewById(R.id.ab_title);
        ImageView refresh = (ImageView) findViewById(R.id.ab_right_btn);

        backButton.setVisibility(View.VISIBLE);
        findViewById(R.id.ab_back_area).setOnClickListener(new SdcardCloseListener(this));
        title.setText(R.string.title_select_package);
        refresh.setVisibility(View.VISIBLE);
        refresh.setImageResource(R.drawable.refresh);
        refresh.setClickable(true);
        refresh.setOnClickListener(new SdcardRefreshListener(this));
    }

    // 开始加载rom包
    final void loadPackages() {
        // A scan that is pending or running blocks a new one; a finished task is replaced because
        // an AsyncTask runs only once.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            LogUtil.logVerbose(TAG, "asynctask still running");
        } else {
            LogUtil.logVerbose(TAG, "execute asynctask");
            showLoading(true);
            loadTask = new PackageScanTask(this);
            loadTask.execute();
        }
    }

    // 更新ok按钮的显示
    final void updateOkButton() {
        // packages must already be assigned before this is called. An empty scan result leaves OK
        // disabled.
        if (packages.size() == 0) {
            okButton.setClickable(false);
            okButton.setEnabled(false);
        } else {
            okButton.setClickable(true);
            okButton.setEnabled(true);
        }
    }

    private void loadSelectedPackage() {
        // Runs from onResume, so a choice saved on an earlier pause is restored.
        selectedPackage = AppPreferences.getSelectedPackage(this);
    }

    private void saveSelectedPackage() {
        // Runs from onPause before super, so whatever is selected at that moment, including an
        // empty string, is written to preferences.
        AppPreferences.setSelectedPackage(this, selectedPackage);
    }

    // 显示loading框
    public void showLoading(boolean isShow) {
        if (isShow) {
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.loading_anim);
            animationSet.setInterpolator(new LinearInterpolator());
            loadingImage.startAnimation(animationSet);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is stored, not the activity.
        context = getApplicationContext();
        // This sets the content view, so it must run before the findViewById calls below.
        setupActionBar();
        ApplicationManager.getInstance().register(this);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingImage = (ImageView) findViewById(R.id.loading);
        cancelButton = (Button) findViewById(R.id.cancle);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton.setOnClickListener(new SdcardCancelListener(this));
        okButton.setOnClickListener(new SdcardOkListener(this));
        loadPackages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().unregister(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean rc = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The choice is cleared before finish, so the pause that follows stores an empty
            // selection.
            selectedPackage = "";
            finish();

        } else {
            rc = super.onKeyUp(keyCode, event);
        }

        return rc;

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Ticks the row's radio button and takes the key of the package at the same position as
        // the choice.
        RadioButton rb = (RadioButton) v.findViewById(position);
        rb.setChecked(true);
        selectedPackage = ((FileItem) packages.get(position)).getKey();
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onPause() {
        // Saved before the superclass pause so the choice is stored whichever way the screen is
        // left.
        saveSelectedPackage();
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        // Loaded before the superclass resume so selectedPackage is current when the screen
        // becomes active.
        loadSelectedPackage();
        super.onResume();
        StatService.onResume(this);

    }

}
