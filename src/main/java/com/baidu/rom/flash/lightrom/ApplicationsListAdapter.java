/*
 * Feeds one category of AppEntry rows to a list view and decides which rows start selected.
 * register adds the adapter to ApplicationsState's callbacks and requests a rebuild for its filter
 * type. The rebuild runs on the loader thread, and its result arrives in onRebuildComplete on the
 * main thread, which takes the list, presets the SelectionManager by row index and reveals the
 * content view. Later size changes arrive through onEntriesUpdated and only trigger a redraw,
 * because the entries are shared with ApplicationsState.
 */
package com.baidu.rom.flash.lightrom;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.lightrom.b.EventLogger;
import com.baidu.rom.flash.lightrom.b.PackageLists;
import com.baidu.rom.flash.utils.InstalledAppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class ApplicationsListAdapter extends BaseAdapter implements ListCallbacks{
	private LayoutInflater inflater;
	private final ApplicationsState appsState;
	private Context context;
	private ArrayList entries;
	private View contentView;
	private View progressView;
	/**
	 * Only rebuild results carrying this same type are taken in onRebuildComplete.
	 */
	private int filterType;
	private SelectionManager selectionManager;

	public ApplicationsListAdapter(Context context, ApplicationsState state) {
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.appsState = state;
	}
	
	public AppEntry getEntry(int position) {
		return (AppEntry) entries.get(position);
	}
	
	/**
	 * Registers before requesting, so the REBUILD_COMPLETE this triggers finds the adapter among
	 * the callbacks; addCallbacks ignores a second registration.
	 */
	public void register() {
		appsState.addCallbacks(this);
		rebuild();
	}

	@Override
	public void onRebuildComplete(int type, ArrayList apps) {
		// Every registered adapter is called for every rebuild, so results for other types are
		// dropped here.
		if(type==this.filterType) {
			if(apps!=null&&apps.size()>=0) {
				// A copy of ApplicationsState's per-type list holding the same entries, so size
				// updates made there show on the next notify, and no rebuild changes it.
				entries = apps;
				
				// do selection
				if(filterType==1) {
					// user applications
					HashSet selectedSet = new HashSet();
					HashSet serverPushedSet = AppDatabase.getInstance(context.getApplicationContext()).getServerPushAppSet();
					EventLogger.log("ApplicationsListAdapter,onRebuildComplete", "user, apps_pushed, " + serverPushedSet.size());
					HashSet rootManagers = new HashSet(Arrays.asList(PackageLists.rootManagerPackages));
					// Selection holds row indexes into the new list, so it is worked out afresh
					// each time; e.g. packages [a, b, c] with b server-pushed give {0, 2}.
					for(int i=0;i<entries.size();i++) {
						String packageName = ((AppEntry)entries.get(i)).info.packageName;
						if(!serverPushedSet.contains(packageName) && !rootManagers.contains(packageName)) {
							selectedSet.add(i);
						}
					}
					selectionManager.setSelected(selectedSet);
				} else if(filterType==0) {
					// system applications
					HashSet selectedSet = new HashSet();
					HashSet launchers = new HashSet(Arrays.asList(PackageLists.launcherPackages));
					HashSet browsers = new HashSet(Arrays.asList(PackageLists.browserPackages));
					HashSet serverPushedSet = AppDatabase.getInstance(context.getApplicationContext()).getServerPushAppSet();
					EventLogger.log("ApplicationsListAdapter,onRebuildComplete", "sys, apps_pushed, " + serverPushedSet.size());
					InstalledAppManager appManager = InstalledAppManager.getInstance(context);
					HashSet originalLauncherSet = appManager.getLauncherPackages();
					HashSet originalBrowserSet = appManager.getBrowserPackages();
					EventLogger.log("ApplicationsListAdapter,onRebuildComplete", "sys, original launcher & browser, " + originalLauncherSet.size() + "," + originalBrowserSet.size());
					for(int i=0;i<entries.size();i++) {
						String packageName = ((AppEntry)entries.get(i)).info.packageName;
						// A system app starts selected only when it is in none of the five sets:
						// the fixed launcher and browser lists, the server-pushed set, and the
						// launcher and browser packages InstalledAppManager reports.
						if(!launchers.contains(packageName) && !browsers.contains(packageName) && !serverPushedSet.contains(packageName) && !originalLauncherSet.contains(packageName) && !originalBrowserSet.contains(packageName)) {
							selectedSet.add(i);
						}
					}
					selectionManager.setSelected(selectedSet);
				}
				
				// Other filter types get no preset selection. This reveals the list that rebuild
				// hid behind the progress view.
				if(contentView!=null&&progressView!=null) {
					contentView.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.GONE);
				}
				this.notifyDataSetChanged();
			} else {
				// Reached only when apps is null; getCount then reports 0.
				entries = new ArrayList();
			}
		}
	}
	
	/**
	 * Call this before register(). filterType otherwise stays 0, and selectionManager is used
	 * without a null check in onRebuildComplete and getView.
	 */
	public void setViews(View contentView, View progressView, SelectionManager selectionManager, int filterType) {
		this.contentView = contentView;
		this.progressView = progressView;
		this.selectionManager = selectionManager;
		this.filterType = filterType;
	}

	@Override
	public void onRebuildRequested() {
		rebuild();
	}
	
	@Override
	public void onEntriesUpdated() {
		// Skips the redraw while no list has arrived or it is empty; getView reads the new sizes
		// straight from the shared entries.
		if(entries!=null&&entries.size()>0)
			this.notifyDataSetChanged();
	}
	
	/**
	 * Shows progress in place of the content until the matching onRebuildComplete; the rebuild is
	 * queued on the loader thread, so this returns at once.
	 */
	public void rebuild() {
		if(contentView!=null&&progressView!=null) {
			contentView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		}
		appsState.requestRebuild(filterType);
	}
	
	@Override
	public int getCount() {
		// Before the first rebuild result entries is null, which counts as an empty list.
		return entries!=null?entries.size():0;
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder;
		// Recycled rows carry their AppViewHolder as tag, so only new rows are inflated and looked
		// up.
		if(convertView==null) {
			convertView = inflater.inflate(R.layout.manage_applications_item, null);
			
            // Creates a ViewHolder and stores references to the child views
            // we want to bind data to.
            holder = new AppViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.app_name);
            holder.iconView = (ImageView)convertView.findViewById(R.id.app_icon);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
            holder.sizeView = (TextView)convertView.findViewById(R.id.app_pkgname);
            convertView.setTag(holder);
		} else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (AppViewHolder)convertView.getTag();
		}
		
		AppEntry entry = (AppEntry)getItem(position);
		
		synchronized(entry){
			holder.entry = entry;
			if(entry.label!=null)
				holder.nameView.setText(entry.label);
			if(entry.icon!=null)
				holder.iconView.setImageDrawable(entry.icon);
			
			// Shows cache plus data size, clamped to at least 1 so a missing or empty size still
			// formats; e.g. 0 + 0 displays as 1 byte.
			long size = entry.cacheSize + entry.dataSize;
			size = size <= 0?1:size;
			holder.sizeView.setText(Formatter.formatFileSize(context, size));
		}
		
		// The box mirrors selectionManager for this position and takes no clicks itself.
		holder.checkBox.setChecked(this.selectionManager.isSelected(position));
		holder.checkBox.setClickable(false);
		
		return convertView;
	}
}
