/*
 * Shows a page titled with the device model and two buttons, each of which logs an analytics event
 * and opens a selection activity, one for the full ROM and one for the light ROM. initialize()
 * must run first: it inflates the layout, then finds the views and wires them. Clicks come back to
 * onClick() because this page is registered as the listener for both buttons.
 */
package com.baidu.rom.flash.pages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.R;
import com.baidu.rom.flash.lightrom.ui.LightRomSelectActivity;
import com.baidu.rom.flash.ui.ROMSelectionActivity;
import com.baidu.rom.flash.ui.main.MainPage;
import com.baidu.rom.flash.utils.Util;

public class FlashSelectionPage extends MainPage implements View.OnClickListener {
    private View lightRomButton;
    private View romButton;
    private TextView titleView;

    public FlashSelectionPage(Activity activity) {
        super(activity);
    }

    private void prepareLayout() {
    }

    private void initViews() {
        titleView = (TextView)view.findViewById(R.id.rom_selection_inner_titlebar);
        // The title shows the device model, read from the ro.product.model build property.
        titleView.setText(Util.readBuildProperty("ro.product.model"));
        romButton = view.findViewById(R.id.flash_baidurom);
        lightRomButton = view.findViewById(R.id.flash_lightrom);
        romButton.setOnClickListener(this);
        lightRomButton.setOnClickListener(this);
    }

    private void openRomSelection() {
        Intent launchIntent = new Intent(activity, ROMSelectionActivity.class);
        activity.startActivity(launchIntent);
    }

    private void openLightRomSelection() {
        Intent launchIntent = new Intent(activity, LightRomSelectActivity.class);
        activity.startActivity(launchIntent);
    }

    /**
     * Initialize the flash selection page.
     */
    @Override
    public void initialize() {
        inflateLayout(R.layout.activity_flash_selection);
        prepareLayout();
        initViews();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    @Override
    public View createView() {
        // Returns null; initialize() builds the page through inflateLayout().
        return null;
    }

    @Override
    public void onClick(View view) {
        // Any id other than the two buttons falls through with no action.
        switch (view.getId()) {
            case R.id.flash_baidurom:
                StatService.onEvent(activity, "enter_flash_rom", "");
                openRomSelection();
                break;
            case R.id.flash_lightrom:
                StatService.onEvent(activity, "enter_flash_lightrom", "");
                openLightRomSelection();
                break;
        }
    }

}
