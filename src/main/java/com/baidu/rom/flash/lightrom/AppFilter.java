/*
 * Chooses which applications go into a rebuilt list; rebuildList calls prepare before its accept
 * calls.
 */
package com.baidu.rom.flash.lightrom;

import android.content.pm.ApplicationInfo;

public abstract interface AppFilter
{
  public abstract void prepare();

  public abstract boolean accept(ApplicationInfo appInfo);
}
