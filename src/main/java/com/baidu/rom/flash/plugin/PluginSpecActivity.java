/*
 * Detail screen for a root-requiring plugin, opened by PluginItem.launch with an action extra.
 * Action 2 means factory reset, and any other value is treated as recovery when the title, banner,
 * texts and failure toast are chosen. The action button starts PluginCheckTask on a new thread,
 * which reaches back through the package-private action and handler fields. The activity registers
 * with ApplicationManager during creation and unregisters in onDestroy.
 */
package com.baidu.rom.flash.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.ui.ApplicationManager;

public class PluginSpecActivity extends Activity implements View.OnClickListener {

    /**
     * Read from the intent in initData; it is -1 when the extra is missing.
     */
    int action;
    private Context context;
    private ImageView icon;
    private TextView detailsText;
    private TextView tipsText;
    private Button actionButton;

    /**
     * Created in initData on the main looper; PluginCheckTask posts its result messages here.
     */
    Handler handler;

    private void initActionBar() {
        // Android requires the custom title feature to be requested before setContentView, so the
        // content view is set here rather than in onCreate.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.plugin_spec);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.actionbar);

        ImageView backIcon = (ImageView) findViewById(R.id.ab_back_icon);
        TextView titleView = (TextView) findViewById(R.id.ab_title);

        ImageView rightButton = (ImageView) findViewById(R.id.ab_right_btn);

        backIcon.setVisibility(View.VISIBLE);
        findViewById(R.id.ab_back_area).setOnClickListener(
                new BackClickListener(this));

        if (action == 2) {
            titleView.setText(R.string.plugin_name_factory_reset);
        } else {
            titleView.setText(R.string.plugin_name_recovery);
        }

        rightButton.setVisibility(View.GONE);
    }

    private void initData() {
        action = getIntent().getIntExtra("intent_extra_action", -1);

        // Without the extra the activity finishes, but onCreate still goes on to build the views.
        if (action == -1) {
            finish();
        }

        context = this;
        ApplicationManager.getInstance().register(this);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

        handler = new PluginSpecHandler(this, getMainLooper());
    }

    private void initViews() {
        icon = (ImageView) findViewById(R.id.image);
        detailsText = (TextView) findViewById(R.id.text);
        tipsText = (TextView) findViewById(R.id.text1);
        actionButton = (Button) findViewById(R.id.button);

        if (action == 2) {
            icon.setImageResource(R.drawable.baidu_header_banner_00);
            detailsText.setText(R.string.plugin_details_factory_reset);
            tipsText.setVisibility(View.INVISIBLE);
            actionButton.setText(R.string.plugin_btn_factory_reset);
        } else {
            icon.setImageResource(R.drawable.baidu_header_banner_01);
            detailsText.setText(R.string.plugin_details_recovery);
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(R.string.plugin_tips_recovery);
            actionButton.setText(R.string.plugin_btn_recovery);
        }

        actionButton.setOnClickListener(this);
    }

    private void startTask() {
        new Thread(new PluginCheckTask(this)).start();
    }

    /**
     * The toast text follows the same action split as the views.
     */
    final void showFailure() {
        if (action == 2) {
            Toast.makeText(context, R.string.plugin_factory_reset_failed,
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.plugin_recovery_failed,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Each click starts a separate check thread.
        startTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must run first, because the action it reads picks the texts in initActionBar
        // and initViews. initViews in turn needs the content view that initActionBar sets.
        initData();
        initActionBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in initData.
        ApplicationManager.getInstance().unregister(this);
    }

}
