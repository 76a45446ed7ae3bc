/*
 * Shows a two-button dialog from the dialog_no_root layout and acts on the chosen button. onCreate
 * sets the content view before initButtons, because the buttons can only be found once the layout
 * is in place. Ok dismisses the dialog and tries to launch a fixed package through a new
 * RootDownloadHelper. Only if that launch fails does it start the helper's install flow, which
 * downloads an apk from a fixed address.
 */
package com.baidu.rom.flash.flashmore;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.RootDownloadHelper;

/**
 * 一键Root提示
 */
class NoRootDialog extends AlertDialog implements View.OnClickListener {

    private Context context;

    final RebootAnimSpecActivity activity;

    public NoRootDialog(RebootAnimSpecActivity activity, Context ctx) {
        super(ctx, R.style.DialogTheme);
        this.activity = activity;
        this.context = ctx;
    }

    private void initButtons() {
        Button cancel = (Button) findViewById(R.id.cancel);
        Button ok = (Button) findViewById(R.id.ok);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.ok:
                dismiss();
                String pkgName = "com.baidu.easyroot";
                String apkName = "BaiduRoot.apk";
                String url = "http://files.example/easyroot%2FBaiduRoot.apk";
                // The helper is kept on the activity so RebootAnimReceiver can pass download
                // progress and completion to this same instance.
                activity.installer = new RootDownloadHelper(activity);
                if (!activity.installer.launchApp(pkgName)) {
                    int ret = activity.installer.startInstallFlow(apkName, url);
                    // A return of 1 shows the network_unuse toast and 2 shows the
                    // sdcard_err_cannot_find toast; any other value shows nothing.
                    switch (ret) {
                        case 1:
                            Toast.makeText(activity, R.string.network_unuse,
                                    Toast.LENGTH_LONG)
                                    .show();
                            break;
                        case 2:
                            Toast.makeText(activity,
                                    R.string.sdcard_err_cannot_find,
                                    Toast.LENGTH_LONG).show();
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_root);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        initButtons();
    }

}
