/*
 * One tab page of an application list. show() inflates the layout and gets the shared
 * ApplicationsState. It then builds the list with a header, an adapter and a selection manager,
 * and registers the adapter last. The list type sets which applications the adapter shows and
 * which tab drawable the page uses when selected or deselected. Item clicks toggle the selection
 * and update the row's checkbox, and getSelectedApps reads the selection back.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.lightrom.AppViewHolder;
import com.baidu.rom.flash.lightrom.ApplicationsListAdapter;
import com.baidu.rom.flash.lightrom.ApplicationsState;
import com.baidu.rom.flash.lightrom.SelectionManager;

import java.util.ArrayList;

public class ManageAppsPage extends BasePage implements AdapterView.OnItemClickListener {
	private ListType listType;
	private TextView tabView;

	private View listContainer;
	private View loadingContainer;
	private ListView listView;
	private SelectionManager appSelection;
	private ApplicationsListAdapter appAdapter;
	private ApplicationsState manager;
	
	public ManageAppsPage(Activity activity, ListType listType, TextView tabView) {
		super(activity);
		this.listType = listType;
		this.tabView = tabView;
	}

	private void initManager() {
		manager = ApplicationsState.getInstance(activity.getApplicationContext());
	}

	private void setupList() {
		listContainer = rootView.findViewById(R.id.list_container);
        loadingContainer = rootView.findViewById(R.id.loading_container);
        ListView list = (ListView)rootView.findViewById(android.R.id.list);
        list.setEmptyView(rootView.findViewById(android.R.id.empty));
        list.setOnItemClickListener(this);
        list.setSaveEnabled(true);
        list.setItemsCanFocus(true);
        list.setTextFilterEnabled(true);
        listView = list;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headView = inflater.inflate(R.layout.lightrom_manage_applications_head, null);
        // The header is added before setAdapter and cannot be selected. Because of it, list
        // positions are offset by one, so onItemClick asks the adapter for the item id instead of
        // using the raw position.
        listView.addHeaderView(headView, null, false);
        appAdapter = new ApplicationsListAdapter(activity, manager);
        listView.setAdapter(appAdapter);
        // Built after the adapter so it can be passed to setViews below.
        appSelection = new SelectionManager(activity, listView);
        // last argument selects system (0), user (1) or all (2) applications
        switch(listType) {
        case TYPE_SYS:
        	appAdapter.setViews(listContainer, loadingContainer, appSelection, 0);
        	break;
        case TYPE_USER:
        	appAdapter.setViews(listContainer, loadingContainer, appSelection, 1);
        	break;
        default:
        	appAdapter.setViews(listContainer, loadingContainer, appSelection, 2);
        	break;
        }
        
	}
    
	private void loadApps() {
        // Called last, so the adapter already has its containers and selection manager when it is
        // registered.
        appAdapter.register();
	}

	@Override
	public void show() {
		inflateLayout(R.layout.lightrom_manage_applications);
		// Must run before setupList, which hands manager to the adapter.
		initManager();
		setupList();
		loadApps();
	}

	@Override
	public View createView() {
		// Always null here; the page's view comes from getView() after show().
		return null;
	}

	@Override
	public void onTabSelected() {
		// TYPE_USER and TYPE_ALL both use the right-tab drawables.
		switch(listType) {
		case TYPE_SYS:
			tabView.setBackgroundResource(R.drawable.left_tab_selected);
			break;
		default:
			tabView.setBackgroundResource(R.drawable.right_tab_selected);
			break;
		}
		tabView.setTextColor(activity.getResources().getColor(R.color.tab_text_on));
	}

	@Override
	public void onTabDeselected() {
		switch(listType) {
		case TYPE_SYS:
			tabView.setBackgroundResource(R.drawable.left_tab_nomal);
			break;
		default:
			tabView.setBackgroundResource(R.drawable.right_tab_nomal);
			break;
		}
		tabView.setTextColor(activity.getResources().getColor(R.color.tab_text_off));
	}

	/**
	 * Works only after show(), because appSelection is created in setupList.
	 */
	public ArrayList getSelectedApps() {
		return appSelection.getSelectedApps();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Through the header-wrapping adapter, getItemId skips the header. For example, the first
		// app row sits at position 1 but yields the id its inner adapter gives item 0.
		final int entryPosition = (int) parent.getAdapter().getItemId(position);
        appSelection.toggle(entryPosition);
        ((AppViewHolder) view.getTag()).checkBox.setChecked(appSelection.isSelected(entryPosition));
	}
	
}
