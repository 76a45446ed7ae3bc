/*
 * Handler for the reboot-animation screen. On message 500 it replaces the progress bar with the
 * list, refreshes the adapter, and shows the empty-state text when there are no items.
 */
package com.baidu.rom.flash.flashmore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.baidu.rom.flash.R;

class RebootAnimHandler extends Handler {

    final FlashRebootAnimation activity;

    RebootAnimHandler(FlashRebootAnimation activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 500:
                activity.progressBar.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
                // The adapter may not exist yet; in that case only the visibility changes apply.
                if (activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                }
                // Reads items.size() directly, so the activity's list must already be assigned
                // when this message is handled.
                if (activity.items.size() > 0) {
                    activity.emptyContainer.setVisibility(View.GONE);
                } else {
                    activity.emptyContainer.setVisibility(View.VISIBLE);
                    activity.emptyText.setText(R.string.flash_reboot_install_empty);
                }
                break;

            default:
                break;
        }
    }

}
