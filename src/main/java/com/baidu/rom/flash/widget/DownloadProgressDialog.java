/*
 * A download progress dialog with a title, a bar, percent and size labels, and a quit button. Only
 * the quit listener and the details-hidden flag may be set before onCreate: they are stored and
 * applied when the views are bound. setProgress, updateProgress and setTitleText write to the
 * views directly, so onCreate must have run first.
 */
package com.baidu.rom.flash.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.rom.flash.R;

public class DownloadProgressDialog extends AlertDialog {

    private TextView titleView;

    private ProgressBar progressBar;

    private Button quitButton;

    private TextView percentView;

    private TextView sizeView;

    /**
     * Records hideDetails/showDetails calls made before the labels exist, so onCreate can hide the
     * labels.
     */
    private boolean detailsHidden = false;

    private View.OnClickListener quitListener;

    public DownloadProgressDialog(Context context) {
        super(context, R.style.ProgressDialogTheme);
    }

    public void hideDetails() {
        detailsHidden = true;
        if (percentView != null) {
            percentView.setVisibility(View.GONE);
        }
        if (sizeView != null) {
            sizeView.setVisibility(View.GONE);
        }
    }

    public void setProgress(int value) {
        progressBar.setProgress(value);
    }

    /**
     * Moves the bar and writes the percent text from the same value; 42 shows "42%". The size is
     * shown exactly as passed, so the caller formats it.
     */
    public void updateProgress(int progress, String size) {
        progressBar.setProgress(progress);
        percentView.setText(progress + "%");
        sizeView.setText(size);
    }

    public void setQuitListener(View.OnClickListener listener) {
        if (quitButton == null) {
            quitListener = listener;
        } else {
            quitButton.setOnClickListener(listener);
        }
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void showDetails() {
        detailsHidden = false;
        if (percentView != null) {
            percentView.setVisibility(View.VISIBLE);
        }
        if (sizeView != null) {
            sizeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download_progress_dialog);
        titleView = (TextView) findViewById(R.id.progre_dialog_title);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        percentView = (TextView) findViewById(R.id.download_percent);
        sizeView = (TextView) findViewById(R.id.download_size);
        quitButton = (Button) findViewById(R.id.quit);
        // The bar starts at zero each time the dialog is created.
        progressBar.setProgress(0);

        if (quitListener != null) {
            quitButton.setOnClickListener(quitListener);
        }
        // Applies a hideDetails call made before the views existed.
        if (detailsHidden) {
            percentView.setVisibility(View.GONE);
            sizeView.setVisibility(View.GONE);
        }
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
