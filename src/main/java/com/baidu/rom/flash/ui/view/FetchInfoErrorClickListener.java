/*
 * Retry on the fetch-error screen sets flashStatus to 1006 and calls selection.onAction(), the
 * same step ProceedView takes. Other button ids are ignored.
 */
package com.baidu.rom.flash.ui.view;

import android.view.View;

import com.baidu.rom.flash.R;

class FetchInfoErrorClickListener implements View.OnClickListener {

    final FetchInfoErrorView owner;

    FetchInfoErrorClickListener(FetchInfoErrorView view)
    {
        owner = view;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
        case R.id.network_retry:
            owner.flashStatus.setValue(1006);
            owner.selection.onAction();
            break;

        default:
            break;
        }
    }
}
