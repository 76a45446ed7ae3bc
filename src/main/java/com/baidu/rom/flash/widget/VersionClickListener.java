/*
 * Handles clicks on VersionSelectionDialog's two radio buttons and their surrounding layouts, all
 * of which share this one listener. A click on either release view selects release, and a click on
 * either stable view selects stable. The listener writes the choice into the dialog's
 * selectedVersion, checks the matching radio, unchecks the other, and swaps the selected and
 * unselected colors on both the version and description labels. Clicking the option that is
 * already selected changes nothing.
 */
package com.baidu.rom.flash.widget;

import android.view.View;

import com.baidu.rom.flash.R;

class VersionClickListener implements View.OnClickListener {
    final VersionSelectionDialog dialog;

    VersionClickListener(VersionSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // 100 selects the release package, 101 the stable one
        if (v.getId() == R.id.release_radio || v.getId() == R.id.release_radio_layout) {
            // Both radios are set explicitly, because this listener is what keeps only one of them
            // checked.
            if (dialog.selectedVersion != 100) {
                dialog.selectedVersion = 100;
                dialog.stableRadio.setChecked(false);
                dialog.releaseRadio.setChecked(true);

                // Each color is read from resources through the dialog's context. The dialog's
                // views must already be bound before any click arrives.
                dialog.stableVersionView.setTextColor(dialog.context.getResources().getColor(
                        R.color.unselected_package_version_color));
                dialog.releaseVersionView.setTextColor(dialog.context.getResources().getColor(
                        R.color.selected_package_version_color));
                dialog.releaseDescView.setTextColor(dialog.context.getResources().getColor(
                        R.color.selected_package_desc_color));
                dialog.stableDescView.setTextColor(dialog.context.getResources().getColor(
                        R.color.unselected_package_desc_color));
            }
        } else if (v.getId() == R.id.stable_radio || v.getId() == R.id.stable_radio_layout) {
            if (dialog.selectedVersion != 101) {
                dialog.selectedVersion = 101;
                dialog.releaseRadio.setChecked(false);
                dialog.stableRadio.setChecked(true);

                dialog.stableVersionView.setTextColor(dialog.context.getResources().getColor(
                        R.color.selected_package_version_color));
                dialog.releaseVersionView.setTextColor(dialog.context.getResources().getColor(
                        R.color.unselected_package_version_color));
                dialog.releaseDescView.setTextColor(dialog.context.getResources().getColor(
                        R.color.unselected_package_desc_color));
                dialog.stableDescView.setTextColor(dialog.context.getResources().getColor(
                        R.color.selected_package_desc_color));
            }
        }
    }
}
