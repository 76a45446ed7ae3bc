/*
 * Modal dialog shown when a root-requiring plugin is picked but su is missing or the device is not
 * rooted. onCreate inflates the layout and points both buttons at this class's onClick, which
 * tells them apart by view id. Cancel only dismisses. OK dismisses and then broadcasts the
 * "broadcast_no_root" action, which PluginPage.handleIntent answers by launching or installing a
 * root app.
 */
package com.baidu.rom.flash.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.rom.flash.R;

class NoRootDialog extends AlertDialog implements View.OnClickListener {

    final PluginItem owner;

    private Context context;

    public NoRootDialog(PluginItem item, Context context) {
        super(context, R.style.DialogTheme);

        this.owner = item;
        this.context = context;
    }

    private void bindButtons() {
        Button cancelButton = (Button) findViewById(R.id.cancel);
        Button okButton = (Button) findViewById(R.id.ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel: {
                dismiss();
                break;
            }

            case R.id.ok: {
                dismiss();
                Intent intent = new Intent();
                intent.setAction("broadcast_no_root");
                context.sendBroadcast(intent);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_no_root);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        // The buttons exist only after setContentView, so binding has to follow it.
        bindButtons();
    }

}
