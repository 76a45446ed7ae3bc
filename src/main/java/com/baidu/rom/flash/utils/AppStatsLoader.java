package com.baidu.rom.flash.utils;

/**
 * Loads the installed apps off the caller's thread, which also asks the package manager for
 * each app's sizes; AppStatsObserver fills them in as they arrive.
 */
class AppStatsLoader extends Thread {
    final InstalledAppManager owner;

    AppStatsLoader(InstalledAppManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.reload();
    }
}
