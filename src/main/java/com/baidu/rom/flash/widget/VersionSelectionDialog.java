/*
 * A dialog for choosing between a release package and a stable package. Each option is shown as a
 * layout with a radio, a version, a size and a description, and the dialog has ok and cancel
 * buttons. Setters called before onCreate store their values in fields; onCreate inflates the
 * layout, and bindViews attaches the shared VersionClickListener to both radios and both layouts,
 * then applies every stored value. Later setter calls write to the views directly. The choice
 * lives in selectedVersion, which VersionClickListener updates and getSelectedVersion returns.
 */
package com.baidu.rom.flash.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.rom.flash.R;

public class VersionSelectionDialog extends AlertDialog {

    private TextView titleView;

    private View.OnClickListener okListener;

    private View.OnClickListener cancelListener;

    private Button okButton;

    private Button cancelButton;

    private CharSequence title;

    // when okButton and cancelButton are not initialized,when
    // setOkText/setCancelText is called to set the text on the button,we have no
    // choice but save it firstly.
    private String okText = null;

    private String cancelText = null;

    // owning context
    Context context;

    /** listen click event */
    private View.OnClickListener radioClickListener;

    // selected type: 100 for release, 101 for stable
    int selectedVersion = 100;

    // label to show version info
    TextView releaseVersionView;

    TextView stableVersionView;

    private TextView releaseSizeView;

    private TextView stableSizeView;

    /**
     * Package-private, like the version and description labels, so VersionClickListener can toggle
     * and recolor them directly.
     */
    RadioButton releaseRadio;

    RadioButton stableRadio;

    private RelativeLayout releaseLayout;

    private RelativeLayout stableLayout;

    private CharSequence releaseVersion;

    private CharSequence releaseSize;

    private CharSequence stableVersion;

    private CharSequence stableSize;

    /**
     * These flags record hide calls made before the layouts exist. Both start true, so each option
     * shows unless it is hidden.
     */
    private boolean stableVisible = true;

    private boolean releaseVisible = true;

    TextView releaseDescView;

    TextView stableDescView;

    /**
     * The click listener is created here, before any views exist, so bindViews can attach the same
     * instance to all four views.
     */
    public VersionSelectionDialog(Context context) {
        super(context, R.style.DialogTheme);
        radioClickListener = new VersionClickListener(this);
        this.context = context;
    }



    /**
     * bind views for button
     * 
     */
    private void bindViews() {
        // Looks up all views, which requires the content view to be set first, then replays the
        // stored values. Null texts and listeners leave the layout's defaults in place.
        titleView = (TextView) findViewById(R.id.title);

        // Both the layout and its radio get the listener, so a tap anywhere on an option's row
        // selects it.
        releaseLayout = (RelativeLayout) findViewById(R.id.release_radio_layout);
        releaseLayout.setOnClickListener(radioClickListener);

        stableLayout = (RelativeLayout) findViewById(R.id.stable_radio_layout);
        stableLayout.setOnClickListener(radioClickListener);

        cancelButton = (Button) findViewById(R.id.cancel);
        okButton = (Button) findViewById(R.id.ok);

        releaseRadio = (RadioButton) findViewById(R.id.release_radio);
        releaseRadio.setOnClickListener(radioClickListener);

        stableRadio = (RadioButton) findViewById(R.id.stable_radio);
        stableRadio.setOnClickListener(radioClickListener);

        releaseVersionView = (TextView) findViewById(R.id.release_version);
        stableVersionView = (TextView) findViewById(R.id.stable_version);

        releaseSizeView = (TextView) findViewById(R.id.release_version_size);
        stableSizeView = (TextView) findViewById(R.id.stable_version_size);

        releaseDescView = (TextView) findViewById(R.id.desc_release_version);
        stableDescView = (TextView) findViewById(R.id.desc_stable_version);
        if (title != null) {
            titleView.setText(title);
        }

        if (okListener != null) {
            okButton.setOnClickListener(okListener);
        }

        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }

        if (okText != null) {
            okButton.setText(okText);
        }

        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }

        if (releaseVersion != null) {
            releaseVersionView.setText(releaseVersion);
        }

        if (releaseSize != null) {
            releaseSizeView.setText(releaseSize);
        }

        if (stableVersion != null) {
            stableVersionView.setText(stableVersion);
        }

        if (stableSize != null) {
            stableSizeView.setText(stableSize);
        }

        // Only hiding is replayed; this class never makes an option visible again.
        if (!releaseVisible) {
            releaseLayout.setVisibility(View.GONE);
        }
        if (!stableVisible) {
            stableLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 100 for release or 101 for stable. It starts at 100, so release is reported until
     * the stable option is clicked, even when the release layout is hidden.
     */
    public int getSelectedVersion() {
        return this.selectedVersion;
    }

    /**
     * Attaches the listener now, or stores it until bindViews attaches it. A call made after
     * binding replaces the listener on the button.
     */
    public void setOkListener(View.OnClickListener listener) {
        if (okButton != null) {
            okButton.setOnClickListener(listener);
        } else {
            okListener = listener;
        }

    }

    public void setReleaseVersion(CharSequence version) {
        if (releaseVersionView != null) {
            // Once the views are bound, the text goes to the version label.
            releaseVersionView.setText(version);
        } else {
            releaseVersion = version;
        }

    }

    /**
     * Before binding, only the flag is set and bindViews hides the layout later; after binding,
     * the layout is hidden at once.
     */
    public void hideReleaseLayout() {
        if (releaseLayout != null) {
            releaseLayout.setVisibility(View.GONE);
        } else {
            releaseVisible = false;
        }
    }

    public void setCancelListener(View.OnClickListener listener) {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(listener);
        } else {
            cancelListener = listener;
        }
    }

    public void setReleaseSize(CharSequence size) {
        if (releaseSizeView != null) {
            releaseSizeView.setText(size);
        } else {
            releaseSize = size;
        }

    }

    public void hideStableLayout() {
        if (stableLayout != null) {
            stableLayout.setVisibility(View.GONE);
        } else {
            stableVisible = false;
        }
    }

    public void setStableVersion(CharSequence version) {
        if (stableVersionView != null) {
            stableVersionView.setText(version);
        } else {
            stableVersion = version;
        }
    }

    public void setStableSize(CharSequence size) {
        if (stableSizeView != null) {
            stableSizeView.setText(size);
        } else {
            stableSize = size;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rom_version_selection);
        bindViews();

        // A touch outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before binding, the title is kept for bindViews to apply.
        if (titleView != null) {
            titleView.setText(title);
        } else {
            this.title = title;
        }
    }
}
