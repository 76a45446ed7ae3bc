/*
 * An empty package-private class that declares no members.
 */
package com.baidu.rom.flash.widget;

class SpareMarker {

}
