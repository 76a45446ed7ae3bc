/*
 * Entry screen for the ROM download. The download button starts the flash activity fresh. A
 * keep-on button appears only when the stored auto status shows an unfinished step, and after
 * confirmation in a dialog it starts the flash activity in restart mode. show() reads the status
 * once and builds the restart message that a later click passes to the dialog. Each click is also
 * recorded as a statistics event.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.lightrom.b.LightRomPrefs;
import com.baidu.rom.flash.ui.common.ActionCallback;
import com.baidu.rom.flash.widget.MessageDialog;

public class DownloadLightRomView extends SemiView implements View.OnClickListener {
    /**
     * Set in show() only for statuses 20–29 or exactly 30. In every other case the keep-on button
     * is hidden, so this is never read unset.
     */
    private String restartMessage;

    private int currentStep;
    
    public DownloadLightRomView(Activity activity, LinearLayout container, ActionCallback callback) {
        super(activity, container, callback);
    }
    
    private void showRestartDialog(String message) {
        final MessageDialog dialog = new MessageDialog(activity);
        // Cancel only closes the dialog. OK closes it and calls launchFlashActivity(true).
        dialog.setCancelListener(new RestartDialogDismissListener(this, dialog));
        dialog.setOkListener(new RestartDialogConfirmListener(this, dialog));
        dialog.setTitle(R.string.downloading_restart_dlg_title);
        dialog.setMessage(message);

        dialog.setOkText(context.getString(R.string.ok));
        dialog.setCancelText(context.getString(R.string.cancel));
        
        dialog.show();
    }

    void launchFlashActivity(boolean isRestart) {
        Intent intent = new Intent();
        intent.setClass(context, LightRomFlashActivity.class);
        // False when started from the download button, true when started from the restart dialog's
        // OK button.
        intent.putExtra("extra_download_restart", isRestart);
        activity.startActivity(intent);
    }

    @Override
    public void show() {
        super.show();
        inflateLayout(R.layout.lightrom_download_semiview);
        // Looked up through the container, which now holds the layout inflated on the line before.
        Button downloadButton = (Button)container.findViewById(R.id.download_lightrom_btn);
        Button keepOnButton = (Button)container.findViewById(R.id.keep_on_step_btn);
        downloadButton.setOnClickListener(this);
        keepOnButton.setOnClickListener(this);
        
        currentStep = LightRomPrefs.getAutoStatus(context);
        
        // Statuses 20 to 29 use the downloading-step wording, and exactly 30 uses the
        // flashing-step wording. For example, 25 shows the button with the downloading text, while
        // 40 hides it.
        if (currentStep >= 20
                && currentStep < 30) {
            keepOnButton.setVisibility(View.VISIBLE);
            restartMessage = String.format(
                    context.getString(R.string.downloading_restart_dlg_msg),
                    context.getString(R.string.restart_dlg_msg_step_downloading));
        } else if (currentStep == 30) {
            keepOnButton.setVisibility(View.VISIBLE);
            restartMessage = String.format(
                    context.getString(R.string.downloading_restart_dlg_msg),
                    context.getString(R.string.restart_dlg_msg_step_flashing));
        } else {
            keepOnButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBroadcast(Intent intent) {
        super.onBroadcast(intent);
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.download_lightrom_btn:
            launchFlashActivity(false);
            // The event is recorded after the activity start has been requested.
            StatService.onEvent(context, "click_download_lightrom", "");
            break;
        case R.id.keep_on_step_btn:
            showRestartDialog(restartMessage);
            StatService.onEvent(context, "click_goon_last_lightrom", "");
            break;
        }
    }

}
