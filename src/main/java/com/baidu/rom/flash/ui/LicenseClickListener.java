/*
 * Opens the user agreement page from the about screen after logging a "License" analytics event.
 * UserAgreementActivity then shows the bundled agreement file in a web view.
 */
package com.baidu.rom.flash.ui;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;

class LicenseClickListener implements View.OnClickListener {
    final AboutActivity activity;

    LicenseClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatService.onEvent(activity.getApplicationContext(), "License", "");
        Intent intent = new Intent(activity.getApplicationContext(),
                UserAgreementActivity.class);
        activity.startActivity(intent);
    }
}
