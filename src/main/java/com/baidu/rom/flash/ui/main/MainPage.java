package com.baidu.rom.flash.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

/**
 * page holder for a tab of MainFlashActivity. All tab page classes extend
 * MainPage.
 */
public abstract class MainPage
{
    protected View view;
    public Activity activity;

    /**
     * Constructor of MainPage.
     * 
     * @param activity activity hosting the page.
     */
    public MainPage(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Initializes the page. Called before createView.
     */
    public abstract void initialize();

    /**
     * Creates the page's view.
     * 
     * @return the created view.
     */
    public abstract View createView();

    /**
     * Inflate layout.
     * 
     * @param layoutId layout id to be inflated.
     */
    public void inflateLayout(int layoutId)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        this.view = inflater.inflate(layoutId, null);
    }

    /**
     * Return the page's view.
     * 
     * @return view the page's view.
     */
    public View getView()
    {
        return view;
    }

    /**
     * Method for handling broadcast intent. All tab page can override this
     * method to receive broadcast intent.
     * 
     * @param intent Intent instance to be handled.
     */
    protected void handleIntent(Intent intent)
    {

    }
}
