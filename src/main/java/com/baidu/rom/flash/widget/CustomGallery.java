/*
 * Replaces the Gallery's free fling scrolling with a single-step move. Any fling becomes one left
 * or right arrow-key press, so a swipe moves by one item, the same as a D-pad press.
 */
package com.baidu.rom.flash.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.baidu.rom.flash.utils.LogUtil;

public class CustomGallery extends Gallery {

    private final int flingDistance = 800;

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	LogUtil.logVerbose("Gallery", "onFling");
        int keyCode;
        // A rightward fling (positive velocityX) brings the previous item, as DPAD_LEFT does;
        // zero and negative velocities both map to DPAD_RIGHT.
        if (velocityX > 0) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // The event argument is null, so only the key code picks the direction. Returning true
        // marks the fling as consumed.
        onKeyDown(keyCode, null);
        return true;
    }
}
