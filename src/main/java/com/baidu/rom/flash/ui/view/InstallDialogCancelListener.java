/*
 * Cancel button of the install dialog: it only dismisses that dialog and leaves any download and
 * the view's state untouched.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.widget.MessageDialog;

class InstallDialogCancelListener implements View.OnClickListener {

    final RootFailedView owner;

    InstallDialogCancelListener(RootFailedView view, MessageDialog dlg)
    {
        owner = view;
        dialog = dlg;
    }

    final MessageDialog dialog;

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }
}
