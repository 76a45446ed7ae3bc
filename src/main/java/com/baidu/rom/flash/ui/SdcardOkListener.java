/*
 * Confirms the chosen package. An ASCII-only path is returned to the caller with RESULT_OK;
 * otherwise a toast says the file name is invalid and the picker stays open.
 */
package com.baidu.rom.flash.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.LogUtil;

class SdcardOkListener implements View.OnClickListener {
    final SdcardPackageActivity activity;

    SdcardOkListener(SdcardPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isAscii(activity.selectedPackage)) {
            Intent resultIntent = new Intent(activity, ROMSelectionActivity.class);
            // The caller reads the path under this extra key, so both sides must use the same
            // string.
            resultIntent.putExtra("com.baidu.rom.flash.file.path", activity.selectedPackage);
            LogUtil.logVerbose(SdcardPackageActivity.TAG, "in Ok btn path is:" + activity.selectedPackage);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            // Clearing the field does not change the intent, which already holds the path string.
            activity.selectedPackage = "";
            activity.finish();
        } else {
            Toast.makeText(
                    activity.context,
                    activity.context.getString(R.string.toast_file_name_invalid),
                    Toast.LENGTH_SHORT).show();
        }
    }

}
