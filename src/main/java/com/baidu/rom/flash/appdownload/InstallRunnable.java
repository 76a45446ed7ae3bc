package com.baidu.rom.flash.appdownload;

class InstallRunnable implements Runnable {
    final DownloadWorker task;
    final AppDownloadManager manager;

    InstallRunnable(AppDownloadManager manager, DownloadWorker worker) {
        this.manager = manager;
        this.task = worker;
    }

    @Override
    public void run() {
        task.getTask().setState(7);
        manager.installTask((DownloadItem)task.getTask(), manager);
    }
}
