/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.baidu.rom.flash.ubc;

class EmptyPlaceholder {

}
