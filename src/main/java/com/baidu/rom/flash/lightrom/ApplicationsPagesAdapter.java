/*
 * Serves a fixed list of BasePage objects to a ViewPager, using each page itself as the item key
 * and its getView result as the page view. Page-change events pass on to an optional
 * PageChangeListener. Selecting position 0 or 1 marks that page's tab selected and the other
 * page's tab deselected.
 */
package com.baidu.rom.flash.lightrom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.rom.flash.lightrom.ui.BasePage;

import java.util.ArrayList;

public class ApplicationsPagesAdapter extends PagerAdapter implements OnPageChangeListener {
	private ArrayList pages;
	private Context context;
	private PageChangeListener pageListener;
	
	public ApplicationsPagesAdapter(Context context, ArrayList pages) {
		this.context = context;
		this.pages = pages;
	}
	
	public void resumeAll() {
		// Calls show before createView on each page, in list order.
		for(BasePage page: (ArrayList<BasePage>)pages) {
			page.show();
			page.createView();
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(((BasePage)pages.get(position)).getView());
	}

	@Override
	public int getCount() {
		return pages.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Returns the page's index in the list, or -1 when the object is not in it.
		return pages.indexOf(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Adds the page's existing view instead of inflating one; destroyItem removes that same
		// view.
		container.addView(((BasePage)pages.get(position)).getView());
		return pages.get(position);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((BasePage)object).getView();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(pageListener!=null)
			pageListener.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(pageListener!=null)
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}
	
	@Override
	public void onPageSelected(int position) {
		if(pageListener!=null)
			pageListener.onPageSelected(position);
		// Only the first two pages take part in tab selection; any other position is just
		// forwarded.
		switch(position){
		case 0:
			((BasePage) pages.get(0)).onTabSelected();
			((BasePage)pages.get(1)).onTabDeselected();
			break;
		case 1:
			((BasePage) pages.get(1)).onTabSelected();
			((BasePage)pages.get(0)).onTabDeselected();
			break;
		}
	}
}
