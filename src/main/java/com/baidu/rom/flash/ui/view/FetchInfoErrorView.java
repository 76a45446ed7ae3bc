/*
 * Shows a fetch-error screen by reusing the no-network layout and replacing its message with
 * fetch_info_error. Its retry button goes to FetchInfoErrorClickListener, which sets 1006 instead
 * of rerunning work().
 */
package com.baidu.rom.flash.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.common.ActionCallback;

public class FetchInfoErrorView extends SemiView {

    private Button retryButton;
    private TextView messageView;

    private View.OnClickListener clickListener = new FetchInfoErrorClickListener(this);

    public FetchInfoErrorView(Activity act, LinearLayout layout, ActionCallback target) {
        super(act, layout, target);
    }

    @Override
    public void work() {
        inflateLayout(R.layout.can_not_connect_network);
        retryButton = (Button) activity.findViewById(R.id.network_retry);
        retryButton.setOnClickListener(clickListener);
        // Looked up after inflateLayout, since the text must be set on the freshly inflated
        // layout.
        messageView = (TextView) activity.findViewById(R.id.can_not_connect_network);
        messageView.setText(context.getString(R.string.fetch_info_error));
    }
}
