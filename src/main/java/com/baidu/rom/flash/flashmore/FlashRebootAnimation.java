/*
 * Lists reboot animations that match this screen's resolution. readResolution builds a
 * "height*width" key during initState. loadData runs RebootAnimListLoadTask on a new thread.
 * filterItems then drops every item whose resolution differs from that key. setupActionBar comes
 * before initState and bindViews, and initState before bindViews, so the layout exists and the
 * handler, inflater, items and imageLoader are set before the adapter is created.
 */
package com.baidu.rom.flash.flashmore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.appdownload.ImageLoader;
import com.baidu.rom.flash.ui.ApplicationManager;

import java.util.ArrayList;
import java.util.Iterator;

public class FlashRebootAnimation extends Activity {

    Handler handler;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    ArrayList items;
    ListView listView;
    View progressBar;
    View emptyContainer;
    TextView emptyText;
    RebootAnimAdapter adapter;
    /**
     * Key in the form height*width, compared exactly against each item's resolution.
     */
    private String resolution;

    private void setupActionBar() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.flashmore_grid);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
        final ImageView backButton = (ImageView) findViewById(R.id.ab_back_icon);
        final TextView titleView = (TextView) findViewById(R.id.ab_title);
        final ImageView rightButton = (ImageView) findViewById(R.id.ab_right_btn);

        backButton.setVisibility(View.VISIBLE);
        View backArea = findViewById(R.id.ab_back_area);
        backArea.setOnClickListener(new RebootAnimCloseListener(this));

        titleView.setText(R.string.flash_reboot_anim_title);
        rightButton.setVisibility(View.GONE);
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressbar);
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        adapter = new RebootAnimAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        emptyContainer = findViewById(R.id.empty_container);
        emptyText = (TextView) findViewById(R.id.empty);
    }

    private void initState() {
        ApplicationManager.getInstance().register(this);
        overridePendingTransition(
                R.anim.push_right_in, R.anim.push_left_out);
        handler = new RebootAnimHandler(this, getMainLooper());
        inflater = LayoutInflater.from(this);
        items = new ArrayList();
        Bitmap defaultBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.ic_flash_baidurom);
        String iconDir = FlashMoreManager.getInstance(getApplicationContext()).getAppIconCacheDir();
        imageLoader = new ImageLoader(defaultBitmap, iconDir);
        readResolution();
    }

    /**
     * Height comes first. A portrait screen of 720 by 1280 gives "1280*720", while the same screen
     * in landscape gives "720*1280", so orientation at creation decides which items match.
     */
    private void readResolution() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        resolution = Integer.toString(screenHeight) + "*" + Integer.toString(screenWidth);
        DebugLog.log("FlashRebootAnimation", "resolution is " + resolution);
    }

    private void loadData() {
        RebootAnimListLoadTask rebootAnimLoadTask = new RebootAnimListLoadTask(this);
        new Thread(rebootAnimLoadTask).start();
    }

    /**
     * Removes null items and any whose resolution string differs from the key. Each non-null item
     * must have a non-null resolution, because equals is called on it.
     */
    final void filterItems() {
        if (items != null && items.size() > 0) {
            Iterator<RebootAnimItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                RebootAnimItem item = iterator.next();
                if (item == null || !(item.resolution.equals(resolution))) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only requests closing, so the setup below still runs.
        if (getIntent() == null) {
            finish();
        }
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
