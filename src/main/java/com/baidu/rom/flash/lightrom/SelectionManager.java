/*
 * Tracks which list positions are selected, as a set of Integer, and maps them to entries of the
 * ApplicationsListAdapter that the list wraps in a header adapter.
 */
package com.baidu.rom.flash.lightrom;

import android.content.Context;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;

public class SelectionManager {

    private ApplicationsListAdapter adapter;
    private HashSet selected;

    public SelectionManager(Context context, ListView list) {
        // The list must already have its adapter set, and that adapter must be a
        // HeaderViewListAdapter around an ApplicationsListAdapter, or these casts throw.
        HeaderViewListAdapter header = (HeaderViewListAdapter) list.getAdapter();
        this.adapter = (ApplicationsListAdapter) header.getWrappedAdapter();
        this.selected = new HashSet();
    }

    public ArrayList getSelectedApps() {
        ArrayList infos = new ArrayList();

        // HashSet order is not position order, so the result is not sorted. Positions whose entry
        // is null are skipped.
        for (Object obj : selected) {
            int position = (Integer) obj;
            AppEntry entry = this.adapter.getEntry(position);
            if (entry != null) {
                infos.add(entry.info);
            }
        }

        return infos;
    }

    public void toggle(final int position) {
        if (this.isSelected(position) == true) {
            // The int is boxed to Integer, matching what add stores.
            selected.remove(position);
        } else {
            selected.add(position);
        }
    }

    /**
     * Replaces the whole selection. Elements must be Integer, because getSelectedApps casts each
     * one.
     */
    public void setSelected(HashSet positions) {
        selected.clear();
        selected.addAll(positions);
    }

    public boolean isSelected(int position) {
        return this.selected.contains(position);
    }

}
