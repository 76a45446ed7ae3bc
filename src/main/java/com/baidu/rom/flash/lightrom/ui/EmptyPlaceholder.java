/*
 * Empty package-private class with no members or behaviour.
 */
package com.baidu.rom.flash.lightrom.ui;

class EmptyPlaceholder {
}
