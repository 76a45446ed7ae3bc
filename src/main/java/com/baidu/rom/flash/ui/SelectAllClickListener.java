/*
 * Toggles select-all in DeleteRomActivity: based on the checkbox's current state, it deselects or
 * selects every item, sets the checkbox to the opposite state and refreshes the selection UI.
 */
package com.baidu.rom.flash.ui;

import android.view.View;

import com.baidu.rom.flash.utils.LogUtil;

class SelectAllClickListener implements View.OnClickListener {

    final DeleteRomActivity activity;

    SelectAllClickListener(final DeleteRomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The state is read as it stands when the click arrives; for example, a checked box leads
        // to deselectAll and is then unchecked.
        if (activity.selectAllCheckBox.isChecked()) {
            LogUtil.logVerbose(DeleteRomActivity.LOG_TAG,
                    "1: mSelectAllCB.isChecked(): "
                            + activity.selectAllCheckBox.isChecked());
            activity.deselectAll();
            activity.selectAllCheckBox.setChecked(false);
            activity.updateSelectionUi();
        } else {
            LogUtil.logVerbose(DeleteRomActivity.LOG_TAG,
                    "2: mSelectAllCB.isChecked(): "
                            + activity.selectAllCheckBox.isChecked());
            activity.selectAll();
            activity.selectAllCheckBox.setChecked(true);
            activity.updateSelectionUi();
        }
    }
}
