/*
 * Click handler for the unsupported-phone screen that opens the help activity when its help button
 * is pressed.
 */
package com.baidu.rom.flash.ui.view;

import android.content.Intent;
import android.view.View;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.HelpActivity;

class NotSupportHelpClickListener implements View.OnClickListener {
    final NotSupportPhoneView owner;

    NotSupportHelpClickListener(NotSupportPhoneView view) {
        owner = view;
    };

    @Override
    public void onClick(View v) {
        // Switching on the view id means clicks from any other view this handler is attached to
        // are ignored.
        switch (v.getId()) {
        case R.id.not_support_help:
            Intent intent = new Intent(owner.context, HelpActivity.class);
            owner.activity.startActivity(intent);
            break;
        }
    }
}
