/*
 * A deletion progress dialog that shows a bar, a title, a message and an "n/max" counter line.
 * Each setter applies its value to the bound views, or stores it in a field when onCreate has not
 * yet bound them; onCreate then replays the stored values onto the bar and views. Each change to
 * the bar calls scheduleUpdate, which posts a message to a ProgressTextHandler that rewrites the
 * counter from the bar's current progress and max. The started flag, true between onStart and
 * onStop, decides whether setProgress goes to the bar or is kept for later.
 */
package com.baidu.rom.flash.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.rom.flash.R;

import java.text.NumberFormat;

public class DeleteProgressDialog extends AlertDialog {

    /**
     * Progress stored while the dialog is not started. onCreate pushes it to the bar only when it
     * is above zero.
     */
    private int progress = 0;

    private int secondaryProgress;

    private int max;

    private Drawable progressDrawable;

    private Drawable indeterminateDrawable;

    private CharSequence message;

    private CharSequence title;

    private boolean indeterminate;

    /**
     * True only between onStart and onStop. Only setProgress checks it; the other setters test
     * whether the bar is bound.
     */
    private boolean started;

    private TextView messageView;

    private TextView titleView;

    private Context context;

    ProgressBar progressBar;

    /**
     * Increments made before the bar exists are summed here and applied in one call from onCreate.
     * Only a positive total is replayed.
     */
    private int pendingIncrement;

    private int pendingSecondaryIncrement;

    /**
     * progress style; only {@link #HORIZONTAL} binds views and updates the text
     */
    private int style = HORIZONTAL;

    private static final int HORIZONTAL = 1;

    /** handler to post */
    private Handler handler;

    /** label to show progress text */
    TextView progressNumberView;

    /** Format string for horizontal progress dialogs */
    String progressFormat;

    /** % format style */
    private NumberFormat percentFormat;

    public DeleteProgressDialog(Context context) {
        super(context, R.style.ProgressDialogTheme);
        this.context = context;
        initFormat();
    }

    /**
     * Builds the counter format by appending a two-integer "(progress/max)" pattern to the
     * localized delete message. For example, progress 3 and max 10 render as the message followed
     * by "(3/10)". percentFormat is set to round to whole percents.
     */
    private void initFormat() {
        progressFormat = this.context.getString(R.string.progress_dialog_delete_message) + "(%1d/%2d)";
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * Posts a what=0 message only when none is already queued, so a burst of changes causes a
     * single counter refresh that reads the latest values. Before onCreate the handler is null and
     * nothing is posted.
     */
    private void scheduleUpdate() {
        if (style == HORIZONTAL && handler != null && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    public void setProgress(int value) {
        if (started) {
            progressBar.setProgress(value);
            scheduleUpdate();
        } else {
            progress = value;
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            scheduleUpdate();
        } else {
            this.secondaryProgress = secondaryProgress;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            this.indeterminateDrawable = d;
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            scheduleUpdate();
        } else {
            this.max = max;
        }
    }

    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            scheduleUpdate();
        } else {
            pendingIncrement += diff;
        }
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            scheduleUpdate();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.progress_dialog);
        // bind the handler and the views used by the horizontal style
        if (style == HORIZONTAL) {
            handler = new ProgressTextHandler(this);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            progressNumberView = (TextView) findViewById(R.id.progress_number);
            titleView = (TextView) findViewById(R.id.title);
            messageView = (TextView) findViewById(R.id.message);
        }

        // Stored values are replayed through the public setters, which now find the bar bound and
        // update it directly. Zero and null values count as unset and are skipped.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0) {
            // straight to the bar: setProgress only stores it until onStart
            progressBar.setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        if (pendingIncrement > 0) {
            incrementProgressBy(pendingIncrement);
        }
        if (pendingSecondaryIncrement > 0) {
            incrementSecondaryProgressBy(pendingSecondaryIncrement);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (message != null) {
            setMessage(message);
        }
        if (title != null) {
            setTitle(title);
        }
        // Always applied, so a stored false also reaches the bar. The scheduleUpdate call that
        // follows fills in the counter text.
        setIndeterminate(indeterminate);
        scheduleUpdate();

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {

            messageView.setText(message);
        } else {
            this.message = message;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (progressBar != null) {
            titleView.setText(title);
        } else {
            this.title = title;
        }
    }
}
