/*
 * A main-page screen that shows the more-tools grid. initialize inflates the layout, shows a
 * progress bar in place of the grid, and starts a worker thread that fills flashMoreList.
 * FlashMoreHandler then builds the adapter on the main thread and reveals the grid.
 */
package com.baidu.rom.flash.flashmore;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.main.MainPage;

import java.util.ArrayList;

public class FlashMoreView extends MainPage {

    /**
     * Bound to the main looper, so adapter and visibility changes run on the UI thread.
     */
    Handler handler;

    GridView gridView;
    FlashGridAdapter adapter;
    /**
     * Assigned by the worker thread, then read by the handler once message 500 arrives.
     */
    ArrayList flashMoreList;
    View progressBar;

    public FlashMoreView(Activity activity) {
        super(activity);
        this.handler = new FlashMoreHandler(this, activity.getMainLooper());
    }

    private void initViews() {

        gridView = (GridView) view.findViewById(R.id.flashmore_gridview);
        progressBar = view.findViewById(R.id.flashmore_progressbar);
        gridView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void loadData() {
        new Thread(new FlashMoreLoadTask(this)).start();
    }

    @Override
    public void initialize() {
        inflateLayout(R.layout.mainsubview_flashmore);
        initViews();
        loadData();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    @Override
    public View createView() {
        return null;
    }

}
