/*
 * Caches the child views of one download list row so a recycled row is refilled without repeated
 * findViewById lookups. DownloadListAdapter stores it as the row view's tag.
 */
package com.baidu.rom.flash.ui.main;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadItemHolder
{
    TextView title;
    TextView summary;
    TextView progressText;
    ProgressBar progressBar;
    Button actionButton;
    Button deleteButton;
    ImageView icon;
    final ManageDownloadActivity activity;

    DownloadItemHolder(ManageDownloadActivity activity)
    {
        this.activity = activity;
    }
}
