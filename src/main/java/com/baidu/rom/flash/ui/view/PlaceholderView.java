/*
 * An empty package-private class with no fields or methods.
 */
package com.baidu.rom.flash.ui.view;

class PlaceholderView {
}
