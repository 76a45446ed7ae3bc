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

    public void destroyItem(ViewGroup viewgroup, int i, Object obj)
    {
        viewgroup.removeView(((MainPage)pages.get(i)).getView());
    }

    public int getCount()
    {
        return pages.size();
    }

    public int getItemPosition(Object obj)
    {
        return pages.indexOf(obj);
    }

    public Object instantiateItem(ViewGroup viewgroup, int i)
    {
        viewgroup.addView(((MainPage)pages.get(i)).getView());
        return pages.get(i);
    }

    public boolean isViewFromObject(View view, Object obj)
    {
        boolean flag;
        if (view == ((MainPage)obj).getView())
        {
            flag = true;
        }
        else
        {
            flag = false;
        }
        return flag;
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
