/*
 * Package-private implementation of FlashControl, with no members or behavior.
 */
package com.baidu.rom.flash.lightrom.control;

final class FlashControlImpl implements FlashControl {

}
