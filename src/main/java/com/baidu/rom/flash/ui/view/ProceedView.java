/*
 * Has no screen of its own: work() at once sets flashStatus to 1006 and calls
 * selection.onAction(), the same step the fetch-error retry takes.
 */
package com.baidu.rom.flash.ui.view;

import android.app.Activity;
import android.widget.LinearLayout;

import com.baidu.rom.flash.ui.common.ActionCallback;

public class ProceedView extends SemiView {

    public ProceedView(Activity act, LinearLayout layout, ActionCallback target) {
        super(act, layout, target);
    }

    private void finishStep() {
        flashStatus.setValue(1006);
        selection.onAction();
    }

    @Override
    public void work() {
        finishStep();
    }
}
