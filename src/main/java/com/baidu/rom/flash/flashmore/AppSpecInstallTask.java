/*
 * Runnable started on its own thread by AppSpecButtonListener that calls installTask on the
 * activity's downloadTask through that listener.
 */
package com.baidu.rom.flash.flashmore;

class AppSpecInstallTask implements Runnable {

    final AppSpecButtonListener owner;

    AppSpecInstallTask(AppSpecButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.downloadManager.installTask(owner.activity.downloadTask);
    }
}
