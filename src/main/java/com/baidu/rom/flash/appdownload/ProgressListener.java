package com.baidu.rom.flash.appdownload;

/**
 * The argument is a signal code, not a percentage.
 */
public interface ProgressListener {
    /**
     * Notifies a change of the download.
     * @param progress 100 after a state change, 101 after a progress update
     */
    public abstract void onProgress(int progress);

}
