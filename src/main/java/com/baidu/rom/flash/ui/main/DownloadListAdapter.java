/*
 * List adapter over the activity's downloadTasks, one DownloadWorker per row. It builds or
 * recycles a row view and fills it from the worker's DownloadItem. State-dependent parts are left
 * to the activity's updateItemViewByState. One adapter instance handles both row buttons; each
 * button carries its DownloadItem in its tag, so a click works on that item.
 */
package com.baidu.rom.flash.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.appdownload.DownloadItem;
import com.baidu.rom.flash.appdownload.DownloadWorker;

final class DownloadListAdapter extends BaseAdapter implements android.view.View.OnClickListener {
    final ManageDownloadActivity activity;
    private Context context;
    private LayoutInflater inflater;

    public DownloadListAdapter(ManageDownloadActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null task list counts as empty, giving a count of 0.
        return activity.downloadTasks != null ? activity.downloadTasks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return activity.downloadTasks != null ? activity.downloadTasks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DownloadItemHolder itemHolder = null;
        // A new row gets a DownloadItemHolder stored as its tag; a recycled row reuses the holder
        // from its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.manage_download_item, null);
            itemHolder = new DownloadItemHolder(activity);
            itemHolder.icon = (ImageView) view.findViewById(R.id.icon);
            itemHolder.title = (TextView) view.findViewById(R.id.title);
            itemHolder.summary = (TextView) view.findViewById(R.id.summary);
            itemHolder.progressText = (TextView) view.findViewById(R.id.progress);
            itemHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            itemHolder.actionButton = (Button) view.findViewById(R.id.button);
            itemHolder.deleteButton = (Button) view.findViewById(R.id.delete);
            // The progress bar range is fixed at 0 to 100, matching percent values.
            itemHolder.progressBar.setMax(100);
            view.setTag(itemHolder);
        } else {
            itemHolder = (DownloadItemHolder) view.getTag();
        }

        DownloadWorker worker = (DownloadWorker) getItem(position);
        DownloadItem taskItem = (DownloadItem) worker.getTask();
        // A worker without a task makes this row return a null view.
        if (taskItem == null) {
            view = null;
        } else {
            itemHolder.title.setText(taskItem.getAppName());
            activity.iconLoader.display(taskItem.getAppIcon(), itemHolder.icon);
            activity.updateItemViewByState(taskItem, itemHolder);
            // The item goes into each button's tag so onClick can tell which row was pressed.
            itemHolder.actionButton.setTag(taskItem);
            itemHolder.actionButton.setOnClickListener(this);
            itemHolder.deleteButton.setTag(taskItem);
            itemHolder.deleteButton.setOnClickListener(this);
        }
        return  view;
    }

    /**
     * Dispatches on the button's view id, since this one listener serves both buttons in every
     * row.
     */
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.button:
            DownloadItem actionItem = (DownloadItem)view.getTag();
            activity.updateButtonByState(actionItem, (Button)view);
            return;

        case R.id.delete:
            DownloadItem downloadItem = (DownloadItem)view.getTag();
            activity.downloadManager.removeTask(downloadItem);
            if (activity.downloadAdapter != null)
            {
                // After a removal the list is rebuilt, but only once the activity's adapter
                // exists.
                activity.refreshTaskList();
            }
            break;
        default:
            break;
        }
    }
}
