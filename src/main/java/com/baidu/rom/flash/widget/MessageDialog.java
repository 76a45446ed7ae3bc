/*
 * A two-button confirmation dialog with a title, a message, a message color and custom button
 * texts. Each setter writes to its view if onCreate has already bound the views, and otherwise
 * keeps the value in a field that bindViews applies once, after the layout is inflated. Because
 * later values go straight to the views, the setters may be called before or after the dialog is
 * first shown.
 */
package com.baidu.rom.flash.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.rom.flash.R;

public class MessageDialog extends AlertDialog {

	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;
	private Button okButton;
	private Button cancelButton;
	private TextView messageView;
	private TextView titleView;
	private CharSequence message;
	private CharSequence title;

	// when okButton and cancelButton are not initialized,when
	// setOkText/setCancelText is called to set the text on the button,we have no
	// choice but save it firstly.
	private String okText = null;
	private String cancelText = null;
	/**
	 * Zero means no color was set, so a color value of 0 given before binding is ignored and the
	 * layout's color is kept.
	 */
	private int messageColor = 0;
	private float scale = 0;

	public MessageDialog(Context context) {
		super(context, R.style.DialogTheme);
	}

	/**
	 * bind views for button
	 * 
	 */
	private void bindViews() {

		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		cancelButton = (Button) findViewById(R.id.cancel);
		okButton = (Button) findViewById(R.id.ok);
		// A null or zero field means the caller did not set that value, so the layout's default is
		// kept.
		if (message != null)
			messageView.setText(message);
		if (messageColor != 0) {
			messageView.setTextColor(messageColor);
		}
		if (title != null)
			titleView.setText(title);
		if (okListener != null)
			okButton.setOnClickListener(okListener);
		if (cancelListener != null)
			cancelButton.setOnClickListener(cancelListener);
		if (okText != null)
			okButton.setText(okText);
		if (cancelText != null)
			cancelButton.setText(cancelText);
	}

	public void setMessageColor(int color) {
		if (messageView != null) {
			messageView.setTextColor(color);
		} else {
			messageColor = color;
		}
	}

	/**
	 * Attaches the listener now, or stores it for bindViews. A call made after binding replaces
	 * the listener on the button.
	 */
	public void setOkListener(View.OnClickListener listener) {
		if (okButton != null)
			okButton.setOnClickListener(listener);
		else
			okListener = listener;
	}

	public void setOkText(String text) {
		if (okButton != null)
			okButton.setText(text);
		else
			okText = text;
	}

	public void setCancelListener(View.OnClickListener listener) {
		if (cancelButton != null)
			cancelButton.setOnClickListener(listener);
		else
			cancelListener = listener;
	}

	public void setCancelText(String text) {
		if (cancelButton != null)
			cancelButton.setText(text);
		else
			cancelText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		bindViews();
		// A touch outside the dialog does not dismiss it.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void setMessage(CharSequence message) {
		if (messageView != null)
			messageView.setText(message);
		else
			this.message = message;
	}

	@Override
	public void setTitle(CharSequence title) {
		if (titleView != null)
			titleView.setText(title);
		else
			this.title = title;
	}
}
