/*
 * Loads installed apps into three sorted AppEntry lists (system, user and all) and reports them to
 * registered ListCallbacks. requestRebuild queues work on a background HandlerThread. There
 * rebuildList reloads InstalledAppManager, filters and sorts into the list for the requested type,
 * and posts a copy to CallbackHandler on the main looper. InstalledAppManager reports sizes
 * through onSizeComputed, which patches matching entries in place under each list's lock and posts
 * a change notice. getInstance creates one shared instance and sets the static pkgManager that
 * BlockedAppFilter also reads.
 */
package com.baidu.rom.flash.lightrom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.baidu.rom.flash.lightrom.b.EventLogger;
import com.baidu.rom.flash.lightrom.b.PackageLists;
import com.baidu.rom.flash.utils.AppSizeInfo;
import com.baidu.rom.flash.utils.AppSizeListener;
import com.baidu.rom.flash.utils.InstalledAppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ApplicationsState implements AppSizeListener {
	private Context context;
	
	static ApplicationsState instance;
	static final Object INSTANCE_LOCK = new Object();
	/**
	 * BlockedAppFilter.prepare reads this, so it stays null until the first getInstance.
	 */
	static InstalledAppManager pkgManager;
	
	private ArrayList systemApps;
	private ArrayList userApps;
	private ArrayList allApps;

	/**
	 * CallbackHandler reads this on the main thread when it dispatches.
	 */
	ArrayList callbacks;

	private HandlerThread loaderThread;
	private RebuildHandler loaderHandler;
	private CallbackHandler callbackHandler;

	public static final Comparator NAME_COMPARATOR = new NameComparator();
	public static final Comparator APP_SIZE_COMPARATOR = new AppSizeComparator();
	public static final Comparator CACHE_SIZE_COMPARATOR = new CacheSizeComparator();
	public static final Comparator DATA_SIZE_COMPARATOR = new DataSizeComparator();
	
	public static final AppFilter USER_APP_FILTER = new UserAppFilter();
	public static final AppFilter SYSTEM_APP_FILTER = new SystemAppFilter();
	public static final AppFilter BLOCKED_APP_FILTER = new BlockedAppFilter();

	/**
	 * Registers as InstalledAppManager's size listener and starts the loader thread; rebuilds run
	 * there and callbacks run on the main looper.
	 */
	private ApplicationsState(Context context) {
		this.context = context;
		
		this.systemApps = new ArrayList();
		this.userApps = new ArrayList();
		this.allApps = new ArrayList();
		this.callbacks = new ArrayList();

		pkgManager = InstalledAppManager.getInstance(this.context);
		pkgManager.setListener(this);

		loaderThread = new HandlerThread("ApplicationsState.Loader", Process.THREAD_PRIORITY_BACKGROUND);
		loaderThread.start();
		loaderHandler = new RebuildHandler(this, loaderThread.getLooper());
		callbackHandler = new CallbackHandler(this, Looper.getMainLooper());
	}

	public static ApplicationsState getInstance(Context context) {
		// Only the first caller's context is kept; later calls get the existing instance whatever
		// context they pass.
		synchronized(INSTANCE_LOCK) {
			if (instance == null) {
				instance = new ApplicationsState(context);
			}
			return instance;
		}
	}
	
	/**
	 * Runs on the loader thread, and the synchronized lock makes rebuilds run one at a time. Each
	 * type's list object is cleared and refilled in place under its lock, the one onSizeComputed
	 * takes, and callbacks receive a copy, so a list already handed out is never changed.
	 */
	synchronized void rebuildList(int filteredType) {
		HashMap apps = null;
		
		// Reloads before copying, and the copy keeps the removals below from touching
		// InstalledAppManager's map.
		pkgManager.reload();
		apps = new HashMap(pkgManager.getInstalledApps());
		EventLogger.log("ApplicationsState,handleRebuildList:", "type=" + filteredType);
		EventLogger.log("ApplicationsState,handleRebuildList:", "before filter, apps.size=" + apps.size());
		// Leave out this application and the excluded packages
		if(apps.containsKey(this.context.getPackageName()))
			apps.remove(this.context.getPackageName());
		for(int i=0;i<PackageLists.easyRootPackages.length;i++) {
			String pkg = PackageLists.easyRootPackages[i];
			if(apps.containsKey(pkg))
				apps.remove(pkg);
		}
		
		// Fill specified applications
		ArrayList apps_result = null;
		AppFilter filter = null;
		// Picks the type filter and the long-lived list to refill; any type other than 0 or 1 uses
		// allApps with no type filter.
		switch(filteredType){
			case 0:
				filter = SYSTEM_APP_FILTER;
				apps_result = systemApps;
				break;
			case 1:
				filter = USER_APP_FILTER;
				apps_result = userApps;
				break;
			case 2:
			default:
				apps_result = allApps;
				filter = null;
		}
		
		if(filter!=null)
			filter.prepare();
		// Filtering runs at foreground priority, and the thread drops back to background after
		// posting.
		Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
		
		// Loads the launcher and browser sets that accept reads below.
		BLOCKED_APP_FILTER.prepare();
		
		synchronized (apps_result) {
			apps_result.clear();
			for(Object obj: apps.values()) {
				AppSizeInfo info = (AppSizeInfo) obj;
				ApplicationInfo appInfo = info.appInfo;
				// An app is kept only if it passes the type filter, when there is one, and is
				// neither a launcher nor a browser package.
				if((filter==null||filter.accept(appInfo))&&BLOCKED_APP_FILTER.accept(appInfo)) {
					apps_result.add(createEntry(info));
				}
			}
			EventLogger.log("ApplicationsState,handleRebuildList:", "after filter, apps.size=" + apps.size());
			Collections.sort(apps_result, NAME_COMPARATOR);
		}
		
		Message msg = callbackHandler.obtainMessage(ApplicationsState.REBUILD_COMPLETE);
		// arg1 lets each callback drop results meant for other types.
		msg.obj = new ArrayList(apps_result);
		msg.arg1 = filteredType;
		callbackHandler.sendMessage(msg);
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	}
	
	/**
	 * totalSize starts as cacheSize and externalSize as dataSize, while appSize stays -1 until
	 * onSizeComputed; userId is the app's uid.
	 */
	private AppEntry createEntry(AppSizeInfo info) {
		int owner = info.appInfo.uid;
		String name = pkgManager.getAppLabel(info.appInfo);
		Drawable icon = pkgManager.getAppIcon(info.appInfo);
		AppEntry entry = new AppEntry(owner, info.appInfo, name, icon);
		
		entry.cacheSize = info.totalSize;
		entry.dataSize = info.externalSize;
		
		return entry;
	}

	/**
	 * filterType: 0 system, 1 user, anything else all apps.
	 */
	public void requestRebuild(int filterType) {
		// Returns at once; rebuilds run one after another on the loader thread and reach callbacks
		// through REBUILD_COMPLETE.
		Message message = loaderHandler.obtainMessage(ApplicationsState.PACKAGE_REBUILD_LIST);
		message.arg1 = filterType;
		loaderHandler.sendMessage(message);
	}

	public void addCallbacks(ListCallbacks callback) {
		// A callback that is already registered is not added again, so it is never notified twice.
		if (!this.callbacks.contains(callback)) {
			this.callbacks.add(callback);
		}
	}
	
	/**
	 * Updates the sizes of the matching entries and notifies the callbacks.
	 */
	@Override
	public void onSizeComputed(AppSizeInfo info) {
		// Null info is ignored and posts nothing.
		if (info != null) {
			// Only the first filter that accepts decides which type list is searched. Negative
			// sizes are stored as 0; e.g. internalSize -1 gives appSize 0.
			if (SYSTEM_APP_FILTER.accept(info.appInfo)) {
				synchronized (this.systemApps) {
                    for (int i = 0; i < this.systemApps.size(); ++i) { 
                        // Only the first entry with this package name is updated.
                        if (((AppEntry)this.systemApps.get(i)).info.packageName.equals(info.appInfo.packageName)) {
                        	long cacheSize = info.totalSize;
                        	long dataSize = info.externalSize;
                        	long appSize = info.internalSize;
                        	cacheSize = cacheSize <= 0?0:cacheSize;
                        	dataSize = dataSize <= 0?0:dataSize;
                        	appSize = appSize <= 0?0:appSize;
                        	((AppEntry)this.systemApps.get(i)).cacheSize = cacheSize;
                        	((AppEntry)this.systemApps.get(i)).dataSize = dataSize;
                        	((AppEntry)this.systemApps.get(i)).appSize = appSize;
                        	break;
                        }
                    }
                }
			} else if(USER_APP_FILTER.accept(info.appInfo)) {
				synchronized (this.userApps) {
                    for (int i = 0; i < this.userApps.size(); ++i) { 
                        if (((AppEntry)this.userApps.get(i)).info.packageName.equals(info.appInfo.packageName)) {
                        	long cacheSize = info.totalSize;
                        	long dataSize = info.externalSize;
                        	long appSize = info.internalSize;
                        	cacheSize = cacheSize <= 0?0:cacheSize;
                        	dataSize = dataSize <= 0?0:dataSize;
                        	appSize = appSize <= 0?0:appSize;
                        	((AppEntry)this.userApps.get(i)).cacheSize = cacheSize;
                        	((AppEntry)this.userApps.get(i)).dataSize = dataSize;
                        	((AppEntry)this.userApps.get(i)).appSize = appSize;
                        	break;
                        }
                    }
				}
			}
			// allApps is searched for every app, whichever type list matched.
			synchronized (this.allApps) {
				for (int i = 0; i < this.allApps.size(); ++i) { 
                    if (((AppEntry)this.allApps.get(i)).info.packageName.equals(info.appInfo.packageName)) {
                    	long cacheSize = info.totalSize;
                    	long dataSize = info.externalSize;
                    	long appSize = info.internalSize;
                    	cacheSize = cacheSize <= 0?0:cacheSize;
                    	dataSize = dataSize <= 0?0:dataSize;
                    	appSize = appSize <= 0?0:appSize;
                    	((AppEntry)this.allApps.get(i)).cacheSize = cacheSize;
                    	((AppEntry)this.allApps.get(i)).dataSize = dataSize;
                    	((AppEntry)this.allApps.get(i)).appSize = appSize;
                    	break;
                    }
                }
			}
			// Sent even when no entry matched; CallbackHandler drops the package name and tells
			// every callback to redraw.
			Message msg = callbackHandler.obtainMessage(ApplicationsState.PACKAGE_SIZE_CHANGED);
			msg.obj = info.appInfo.packageName;
			callbackHandler.sendMessage(msg);
		}
	}
	
	/**
	 * PACKAGE_REBUILD_LIST goes to RebuildHandler and REBUILD_COMPLETE to CallbackHandler, so the
	 * two equal values never meet in one handler.
	 */
	static final int PACKAGE_REBUILD_LIST = 1;
	static final int REBUILD_COMPLETE = 1;
	static final int PACKAGE_REBUILD_RESIZE = 2;
	static final int PACKAGE_SIZE_CHANGED = 3;
	
}
