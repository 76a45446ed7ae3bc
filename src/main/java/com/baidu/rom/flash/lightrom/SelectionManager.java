package com.baidu.rom.flash.lightrom;

import android.content.Context;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Tracks selected rows by Integer position in the wrapped ApplicationsListAdapter, not in the
 * header-wrapped list.
 */
public class SelectionManager {

    private ApplicationsListAdapter adapter;
    private HashSet selected;

    public SelectionManager(Context context, ListView list) {
        // The list adapter must be a HeaderViewListAdapter wrapping an ApplicationsListAdapter.
        // Otherwise the cast throws ClassCastException.
        HeaderViewListAdapter header = (HeaderViewListAdapter) list.getAdapter();
        this.adapter = (ApplicationsListAdapter) header.getWrappedAdapter();
        this.selected = new HashSet();
    }

    /**
     * Follows HashSet order, not the order of selection. Positions with no entry are skipped.
     */
    public ArrayList getSelectedNames() {
        ArrayList infos = new ArrayList();
        ApplicationsListAdapter applistadapter = this.adapter;

        for (Object obj : selected) {
            int position = (Integer) obj;
            AppEntry entry = applistadapter.getEntry(position);
            if (entry != null) {
                infos.add(entry.info);
            }
        }

        return infos;
    }

    public void toggle(final int position) {
        if (this.isSelected(position) == true) {
            selected.remove(position);
        } else {
            selected.add(position);
        }
    }

    /**
     * Replaces the whole selection. Elements must be Integer, because getSelectedNames casts each
     * one.
     */
    public void setSelected(HashSet aActived) {
        selected.clear();
        selected.addAll(aActived);
    }

    public boolean isSelected(int position) {
        return this.selected.contains(position);
    }

}
