/*
 * Caches a single TextView for a row, together with the FileListAdapter passed in at construction.
 */
package com.baidu.rom.flash.widget;

import android.widget.TextView;

class TextViewHolder {
    final FileListAdapter owner;

    TextView textView;

    TextViewHolder(FileListAdapter owner) {
        this.owner = owner;
    }

}
