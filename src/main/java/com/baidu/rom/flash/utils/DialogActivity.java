/*
 * Activity shown as a two-button dialog whose title, message and button labels are string resource
 * ids taken from its launching intent. onCreate sets the layout, sizes the window to wrap its
 * content and binds the views. onStart fills the text and attaches the OK and cancel listeners
 * each time the activity becomes visible. A static volatile flag stays true from onCreate to
 * onDestroy so other code can tell whether the dialog is up.
 */
package com.baidu.rom.flash.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.rom.flash.R;

public class DialogActivity extends Activity {
    private TextView titleText, messageText;
    private Button positiveButton, negativeButton;
    private View divider;
    public volatile static boolean isShowing = false;

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.dialog_title);
        messageText = (TextView) findViewById(R.id.dialog_message);
        positiveButton = (Button) findViewById(R.id.positive_btn);
        negativeButton = (Button) findViewById(R.id.negative_btn);
        divider = findViewById(R.id.button_divider);
    }

    private void fillContent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Each extra is read as an int and used as a string resource id, not as text.
            titleText.setText(intent.getIntExtra("title", 0));
            messageText.setText(intent.getIntExtra("message", 0));
            positiveButton.setText(intent.getIntExtra("ok", 0));
            negativeButton.setText(intent.getIntExtra("cancel", 0));
        }
        positiveButton.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        
        // New listeners are created on every onStart and replace the previous ones.
        positiveButton.setOnClickListener(new DialogOkListener(this));
        negativeButton.setOnClickListener(new DialogCancelListener(this));
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.custom_alert_dialog);
        LayoutParams params = getWindow().getAttributes();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(params.width, params.height);
        bindViews();
        isShowing = true;
    }

    @Override
    protected void onDestroy() {
        isShowing = false;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        fillContent();
    }
}
