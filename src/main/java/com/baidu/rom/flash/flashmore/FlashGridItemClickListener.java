/*
 * Click listener tied to one FlashItem; a click calls that item's launch with the adapter's
 * context, so each grid button opens its own item.
 */
package com.baidu.rom.flash.flashmore;

import android.view.View;

class FlashGridItemClickListener implements View.OnClickListener {

    final FlashGridAdapter adapter;

    final FlashItem item;

    FlashGridItemClickListener(FlashGridAdapter adapter, FlashItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        item.launch(adapter.context);
    }
}
