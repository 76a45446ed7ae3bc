/*
 * An error dialog with a message and retry and quit buttons. Until onCreate inflates the layout
 * and bindViews looks up the views, setMessage and the listener setters keep their values in
 * fields. bindViews then applies whatever was stored, and later calls go straight to the views.
 */
package com.baidu.rom.flash.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.rom.flash.R;

public class DownloadErrorDialog extends AlertDialog {

    private View.OnClickListener retryListener;

    private View.OnClickListener quitListener;

    private Button retryButton;

    private Button quitButton;

    private TextView messageView;

    private CharSequence message;

    public DownloadErrorDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    /**
     * bind views for button
     * 
     */
    private void bindViews() {
        // This must run after setContentView, or findViewById finds no views. A null field means
        // the caller set nothing, so the layout's default stays.
        messageView = (TextView) findViewById(R.id.message);
        quitButton = (Button) findViewById(R.id.quit);
        retryButton = (Button) findViewById(R.id.retry);
        if (message != null) {
            messageView.setText(message);
        }
        if (retryListener != null) {
            retryButton.setOnClickListener(retryListener);
        }
        if (quitListener != null) {
            quitButton.setOnClickListener(quitListener);
        }
        // A touch outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    public void setRetryListener(View.OnClickListener listener) {
        // A listener set after binding replaces the one on the button; the stored field is left as
        // it was.
        if (retryButton != null) {
            retryButton.setOnClickListener(listener);
        } else {
            retryListener = listener;
        }
    }

    public void setQuitListener(View.OnClickListener listener) {
        if (quitButton != null) {
            quitButton.setOnClickListener(listener);
        } else {
            quitListener = listener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_app_err_dialog);
        bindViews();
    }

    @Override
    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
        } else {
            this.message = message;
        }
    }
}
