package com.baidu.rom.flash.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;

/**
 * Static dialogs are built with the activity that first needs them. That activity releases them
 * when it is destroyed, so a later screen builds its own instead of showing one of a dead window.
 */
public class OwnedDialogs {

    /**
     * Dismisses the dialog and returns null when it was built with the given activity. Any other
     * dialog, such as one of a second live screen, is returned unchanged.
     */
    public static <T extends Dialog> T release(T dialog, Activity owner) {
        if (dialog != null && ((ContextWrapper) dialog.getContext()).getBaseContext() == owner) {
            dialog.dismiss();
            return null;
        }
        return dialog;
    }
}
