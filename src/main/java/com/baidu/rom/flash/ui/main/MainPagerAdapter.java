/*
 * Pager adapter whose items are MainPage objects. Each page is initialized and then has its view
 * created once, in list order, when the adapter is built. Later the page's own view is added to or
 * removed from the pager container. Selecting a page calls the activity's selectTab, so the tabs
 * follow swipes.
 */
package com.baidu.rom.flash.ui.main;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

class MainPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
{
    final MainFlashActivity activity;
    private ArrayList pages;

    public MainPagerAdapter(MainFlashActivity activity, ArrayList pages)
    {
        this.activity = activity;
        this.pages = pages;
        // Calls initialize before createView for each page, so each view exists before the pager
        // asks for it.
        Iterator iterator = this.pages.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            MainPage mainpage = (MainPage)iterator.next();
            mainpage.initialize();
            mainpage.createView();
        } while (true);
    }

    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Only detaches the view; the page keeps it, so instantiateItem can add the same view
        // again.
        container.removeView(((MainPage)pages.get(position)).getView());
    }

    public int getCount()
    {
        return pages.size();
    }

    public int getItemPosition(Object object)
    {
        // An object not in the list gives -1, which PagerAdapter reads as POSITION_UNCHANGED.
        return pages.indexOf(object);
    }

    public Object instantiateItem(ViewGroup container, int position)
    {
        container.addView(((MainPage)pages.get(position)).getView());
        return pages.get(position);
    }

    public boolean isViewFromObject(View view, Object object)
    {
        // The page object is the pager's key, so a view matches only by identity with that page's
        // view.
        return view == ((MainPage)object).getView();
    }

    @Override
    public void onPageScrollStateChanged(int i)
    {
    }

    @Override
    public void onPageScrolled(int i, float f, int j)
    {
    }

    public void onPageSelected(int position)
    {
        activity.selectTab(position);
    }
}
