package com.baidu.rom.flash;

/**
 * Declares no members. It exists only as a named type with nothing to look up.
 */
public final class ResourceIds {
}
