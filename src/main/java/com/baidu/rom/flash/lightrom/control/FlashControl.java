/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.baidu.rom.flash.lightrom.control;

public interface FlashControl {

}
