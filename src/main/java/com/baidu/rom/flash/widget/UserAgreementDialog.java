/*
 * Shows the user agreement from a bundled HTML asset in a WebView, with accept and reject buttons.
 * Listeners set before onCreate are stored and attached once the buttons are found; later calls
 * attach them directly. The caller's listeners decide what accepting or rejecting does.
 */
package com.baidu.rom.flash.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.baidu.rom.flash.R;

public class UserAgreementDialog extends AlertDialog {

	private View.OnClickListener acceptListener;
	private View.OnClickListener rejectListener;
	private Button acceptButton;
	private Button rejectButton;
	private WebView agreementWebView;

	public UserAgreementDialog(Context context) {
		super(context, R.style.DialogTheme);

	}

	/**
	 * set the accept listener, kept until the button is bound
	 * 
	 */
	public void setAcceptListener(View.OnClickListener listener) {
		if (acceptButton != null)
			acceptButton.setOnClickListener(listener);
		else
			acceptListener = listener;
	}

	public void setRejectListener(View.OnClickListener listener) {
		if (rejectButton != null)
			rejectButton.setOnClickListener(listener);
		else
			rejectListener = listener;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_user_agreement);
		acceptButton = (Button) findViewById(R.id.accept);
		rejectButton = (Button) findViewById(R.id.reject);
		if (acceptListener != null)
			acceptButton.setOnClickListener(acceptListener);
		if (rejectListener != null)
			rejectButton.setOnClickListener(rejectListener);
		agreementWebView = (WebView) findViewById(R.id.useragreement_webview);
		// The page is loaded from the app's assets folder, so showing the agreement needs no
		// network access.
		agreementWebView.loadUrl("file:///android_asset/dialog_user_agreement.html");
		// A touch outside does not dismiss the dialog.
		setCanceledOnTouchOutside(false);
	}

}
