package com.baidu.rom.flash.appdownload;

class InstallRunnable implements Runnable {
    final DownloadWorker worker;
    final AppDownloadManager manager;

    InstallRunnable(AppDownloadManager manager, DownloadWorker worker) {
        this.manager = manager;
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.getTask().setState(7);
        manager.installTask(worker.getTask(), manager);
    }
}
