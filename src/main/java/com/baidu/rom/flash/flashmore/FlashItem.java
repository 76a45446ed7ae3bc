/*
 * One entry of the feature grid. launch starts FlashRebootAnimation when actionType is 1. Any
 * other value starts FlashApp with the actionType as the intent action (for example, 3 becomes
 * "3") and the title as an extra. The return value is always -1.
 */
package com.baidu.rom.flash.flashmore;

import android.content.Context;
import android.content.Intent;

public class FlashItem {

    public int id;

    public String title;

    public String iconUrl;

    public int iconRes;

    public boolean needRoot;

    public int iconType;

    public int actionType;

    public int launch(Context context) {
        switch (actionType) {
            case 1:
                context.startActivity(new Intent(context,
                        FlashRebootAnimation.class));
                break;
            default:
                Intent intent = new Intent(context, FlashApp.class);
                intent.setAction(String.valueOf(actionType));
                intent.putExtra("intent_extra_activity_title", title);
                context.startActivity(intent);
                break;

        }
        return -1;
    }
}
