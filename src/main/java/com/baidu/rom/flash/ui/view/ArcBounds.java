/*
 * Mutable arc edges; they start as a 200 by 200 square.
 */
package com.baidu.rom.flash.ui.view;

class ArcBounds {
    float top, left, right, bottom;

    public ArcBounds() {
        top = left = 0.0f;
        right = 200.0f;
        bottom = 200.0f;
    }
}
