/*
 * Lists apps of one category, taken from the intent action, that suit the device's Android
 * version. onCreate reads the category and title first, because setupActionBar shows the title.
 * initState sets items, inflater, handler and imageLoader before bindViews creates the adapter
 * that is given this activity. loadData runs FlashAppLoadTask on a new thread. filterItems prunes
 * items in place, removing null entries, other categories, and apps whose version does not share
 * the device version's first character.
 */
package com.baidu.rom.flash.flashmore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.appdownload.ImageLoader;
import com.baidu.rom.flash.ui.ApplicationManager;
import com.baidu.rom.flash.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class FlashApp extends Activity {
    private int categoryId;
    Handler handler;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    /**
     * Raw list typed as AppInfo only when filterItems iterates it; filterItems mutates it in
     * place.
     */
    ArrayList items;
    ListView listView;
    View progressBar;
    FlashAppListAdapter adapter;
    /**
     * First character of the device Android version; the version string must be non-empty or
     * substring throws.
     */
    private String initial;
    private String title;

    private void setupActionBar() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.flashmore_grid);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
        final ImageView backButton = (ImageView) findViewById(R.id.ab_back_icon);
        final TextView titleView = (TextView) findViewById(R.id.ab_title);
        final ImageView rightButton = (ImageView) findViewById(R.id.ab_right_btn);

        backButton.setVisibility(View.VISIBLE);
        View backArea = findViewById(R.id.ab_back_area);
        backArea.setOnClickListener(new FlashAppCloseListener(this));

        titleView.setText(title);

        rightButton.setVisibility(View.GONE);
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressbar);
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        adapter = new FlashAppListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    private void initState() {
        ApplicationManager.getInstance().register(this);
        overridePendingTransition(
                R.anim.push_right_in, R.anim.push_left_out);
        handler = new FlashAppHandler(this, getMainLooper());
        inflater = LayoutInflater.from(this);
        items = new ArrayList();
        // Example: a version of "4.2.2" gives "4".
        initial = Util.getAndroidVersion();
        initial = initial.substring(0, 1);
        Bitmap defaultBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.ic_flash_baidurom);
        String iconDir = FlashMoreManager.getInstance(getApplicationContext()).getAppIconCacheDir();
        imageLoader = new ImageLoader(defaultBitmap, iconDir);
    }

    private void loadData() {
        FlashAppLoadTask flashAppLoadTask = new FlashAppLoadTask(this);
        new Thread(flashAppLoadTask).start();
    }

    /**
     * Keeps an app only if it is non-null and in categoryId, and its androidVersion is empty or
     * starts with initial. With initial "4", a "4.0" app stays and a "2.3" app is removed. An app
     * in another category is removed regardless of version. Iterator.remove is used because
     * removing through the list while looping would break the iteration.
     */
    final void filterItems() {
        if (items != null && items.size() > 0) {
            Iterator<AppInfo> iterator = items.iterator();
            while (iterator.hasNext()) {
                AppInfo app = iterator.next();
                if (app != null && app.category == categoryId) {
                    if (!TextUtils.isEmpty(app.androidVersion)) {
                        if (!app.androidVersion.startsWith(initial)) {
                            iterator.remove();
                        }
                    }
                } else {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // The action must be a decimal category number, otherwise parseInt throws
        // NumberFormatException.
        categoryId = Integer.parseInt(intent.getAction());
        title = intent.getStringExtra("intent_extra_activity_title");
        setupActionBar();
        initState();
        bindViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
