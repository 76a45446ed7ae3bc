/*
 * Package-private class with no fields or methods.
 */
package com.baidu.rom.flash.utils;

class UnusedMarker {
}
