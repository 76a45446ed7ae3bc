/*
 * Handles the two buttons of the bootloader-unlock screen. The lock button saves a
 * need-unlock-confirm flag, sets flashStatus from whether su is available and calls
 * selection.onAction(). The unlock button opens the configured unlock URL or, if none is set, a
 * web search built from the device model.
 */
package com.baidu.rom.flash.ui.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ads.FlashConfig;
import com.baidu.rom.flash.utils.RootUtils;

class BootloaderUnlockClickListener implements View.OnClickListener {

    final BootloaderUnlockView owner;

    BootloaderUnlockClickListener(BootloaderUnlockView view)
    {
        owner = view;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
        case R.id.lockBtn:
            FlashConfig.saveNeedUnlockConfirm(owner.context, Boolean.valueOf(true));
            // Same su check as DownloadConfigView.process(): 1002 when su is found, 1003 plus an
            // analytics event otherwise.
            if (RootUtils.isSuAvailable()) {
                owner.flashStatus.setValue(1002);
            } else {
                owner.flashStatus.setValue(1003);
                StatService.onEvent(owner.context, "Phone not root", "Su not found");
            }
            owner.selection.onAction();
            break;
        case R.id.unlockBtn:
            String requestUrl = FlashConfig.getUnlockUrl(owner.context);
            // A null or empty unlock URL falls back to a web search whose query is the
            // how_to_unlock string formatted with the model name.
            if (requestUrl == null || requestUrl.isEmpty()) {
                Intent intent = new Intent("android.intent.action.WEB_SEARCH");
                intent.putExtra("query", String.format(owner.context.getString(R.string.how_to_unlock), FlashConfig.getYiModel(owner.context)));
                // NEW_TASK lets the activity start from a context that need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                owner.context.startActivity(intent);
            } else {
                Uri uri = Uri.parse(requestUrl);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                owner.context.startActivity(intent);
            }
        }
    }
}
