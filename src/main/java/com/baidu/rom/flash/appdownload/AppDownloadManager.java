package com.baidu.rom.flash.appdownload;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.flashmore.FlashMoreManager;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.FileUtil;
import com.baidu.rom.flash.utils.InstalledAppManager;
import com.baidu.rom.flash.utils.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class AppDownloadManager implements ProgressListener {
    private static AppDownloadManager instance = null;
    private static Context appContext;
    private static String filesDir;
    private static String flashDir;
    private ArrayList downloadTasks;
    private ArrayList listeners = new ArrayList();
    private AppDownloadDbHelper database;

    private AppDownloadManager(Context context) {
        downloadTasks = new ArrayList();
        appContext = context.getApplicationContext();
        database = AppDownloadDbHelper.getInstance(context);
        filesDir = context.getFilesDir().getAbsolutePath();
        initFlashDir(context);
    }

    public static AppDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDownloadManager.class) {
                if (instance == null) {
                    instance = new AppDownloadManager(context);
                }
            }
        }
        return instance;
    }

    public static String getFlashDir() {
        return flashDir;
    }

    private void cancelTask(DownloadWorker downloadWorker) {
        if (downloadWorker != null) {
            downloadWorker.cancel();
            if (downloadTasks != null) {
                downloadTasks.remove(downloadWorker);
            }
        }
    }

    private void processTask(Iterator iterator) {
        DownloadWorker worker = (DownloadWorker)iterator.next();
        if (worker == null) return;
        DownloadItem item = (DownloadItem) worker.getTask();
        if (item == null) return;
        int state = item.getState();
        String packageName = item.getPackageName();
        if (state == 9 && !isPackageInstalled(packageName)) {
            item.setState(0);
            worker.cancel();
            iterator.remove();
            removeTaskFiles(item);
        } else if (state != 9 && isPackageInstalled(packageName)) {
            item.setState(9);
            File file = new File(item.getFolder(), item.getFileName());
            if (file.exists()) {
                file.delete();
                AppDownloadService.setToastMessage(String.format(appContext.getString(R.string.delete_app_ready), item.getAppName()));
                sendServiceMessage(1104);
            }
            database.updateItem(item);
        } else if (state == 7 && isPackageInstalled(packageName) && item.getErrorCode() != 2) {
            item.setState(8);
            database.updateItem(item);
        }
    }

    public static boolean isApkValid(String apkPath, Context context) {
        // activities, receivers, services, providers, instrumentation, signatures, gids, permissions, configurations
        return context.getPackageManager().getPackageArchiveInfo(apkPath, 20831) != null;
    }

    private void initFlashDir(Context context) {
        flashDir = AppPreferences.getCurrentWorkspace(appContext);
    }

    private void removeTaskFiles(DownloadItem downloadItem) {
        if (downloadItem != null) {
            File file = new File(downloadItem.getFolder(), downloadItem.getFileName());
            if (file != null && file.exists()) {
                file.delete();
            }
            database.deleteByUrl(downloadItem.getUrl());
        }
    }

    private void addTask(DownloadTask downloadTask, boolean showProgress, boolean resume) {
        if (downloadTask != null && findTask(downloadTask) == null) {
            downloadTask.setErrorCode(1);
            downloadTask.setState(0);
            DownloadWorker downloadWorker = new DownloadWorker(appContext, getInstance(appContext), downloadTask, showProgress, resume);
            synchronized (downloadTasks) {
                downloadTasks.add(downloadWorker);
            }
            database.insertItem((DownloadItem)downloadTask);
        }
    }

    private void installApk(DownloadTask downloadTask, ProgressListener progressListener) {
        if (downloadTask == null) {
            AppDownloadService.setDialogActive(false);
        } else {
            File file = new File(downloadTask.getFolder(), downloadTask.getFileName());
            String absolutePath = file.getAbsolutePath();
            if (!isApkValid(absolutePath, appContext)) {
                file.delete();
                downloadTask.setState(0);
                downloadTask.setErrorCode(0);
                progressListener.onProgress(100);
                AppDownloadService.setDialogActive(false);
                AppDownloadDbHelper.getInstance(appContext).updateItem((DownloadItem)downloadTask);
            } else {
                boolean bSuccess = false;
                Process process = null;
                // cleared once pm has finished with code 0 (its streams are then read and closed);
                // the su process is destroyed only while it is set
                boolean processFailed = true;
                try {
                    downloadTask.setState(7);
                    downloadTask.setErrorCode(2);
                    process = Runtime.getRuntime().exec("su");
                    OutputStream outputStream = process.getOutputStream();
                    if (outputStream != null) {
                        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                        // the path is single-quoted for the shell, so its own quotes are escaped
                        String cmd = "pm install -r '" + absolutePath.replace("'", "'\\''") + "'\n";
                        dataOutputStream.write(cmd.getBytes("utf-8"));
                        dataOutputStream.flush();
                        dataOutputStream.writeBytes("exit\n");
                        dataOutputStream.flush();
                        int processWaitForResult = process.waitFor();
                        processFailed = processWaitForResult != 0;
                        boolean isInstallSuccess = false;
                        if (processWaitForResult == 0) {
                            DataInputStream dataInputStream = new DataInputStream(process.getInputStream());
                            while (true) {
                                String readLine = dataInputStream.readLine();
                                if (readLine == null) {
                                    break;
                                } else if (readLine.toLowerCase().contains("success")) {
                                    isInstallSuccess = true;
                                    break;
                                }
                            }
                            dataInputStream.close();

                            DataInputStream errorStream = new DataInputStream(process.getErrorStream());
                            while (true) {
                                String errorLine = errorStream.readLine();
                                if (errorLine == null) {
                                    break;
                                }
                            }
                            errorStream.close();
                        }
                        dataOutputStream.close();
                        bSuccess = isInstallSuccess;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (process != null && processFailed) {
                        process.destroy();
                    }
                }
                if (bSuccess) {
                    if (!isPackageInstalled(((DownloadItem)downloadTask).getPackageName())) {
                        openInstaller(downloadTask, progressListener);
                        return;
                    }
                } else if (!bSuccess) {
                    openInstaller(downloadTask, progressListener);
                    return;
                }
                AppDownloadService.setDialogActive(false);
                if (downloadTask.getPriority() >= 4) {
                    StatsReporter.sendStatsItem(appContext, ((DownloadItem)downloadTask).getAppName(), ((DownloadItem)downloadTask).getPackageName(),
                            ((DownloadItem)downloadTask).getTitle(), 3);
                }
                File apkFile = new File(downloadTask.getFolder(), downloadTask.getFileName());
                if (apkFile != null && apkFile.exists()) {
                    apkFile.delete();
                    AppDownloadService.setToastMessage(String.format(appContext.getString(R.string.delete_app_ready), ((DownloadItem)downloadTask).getAppName()));
                    sendServiceMessage(1104);
                }
                uninstallReplacedApps(downloadTask);
                downloadTask.setState(9);
                downloadTask.setErrorCode(0);
                progressListener.onProgress(100);
                AppDownloadDbHelper.getInstance(appContext).updateItem((DownloadItem)downloadTask);
            }
        }
    }

    private static void uninstallReplacedApps(DownloadTask downloadTask) {
        FlashMoreManager flashMoreManager = FlashMoreManager.getInstance(appContext);
        HashSet<String> flashApps = flashMoreManager.getFlashAppPackageNames();
        if (downloadTask.getPriority() == 5) {
            HashSet launcherPackages = InstalledAppManager.getInstance(appContext.getApplicationContext()).getLauncherPackages();
            String packageName = ((DownloadItem)downloadTask).getPackageName();
            if (launcherPackages.contains(packageName)) {
                launcherPackages.remove(packageName);
            }
            Iterator<String> iterator = launcherPackages.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!flashApps.contains(key)) {
                    FileUtil.uninstallAppAsRoot(key);
                    FileUtil.deleteOdexIfNeeded(InstalledAppManager.getInstance(appContext.getApplicationContext()).getApplicationInfo(key));
                }
            }
        } else if (downloadTask.getPriority() == 6) {
            HashSet browserPackages = InstalledAppManager.getInstance(appContext.getApplicationContext()).getBrowserPackages();
            String packageName = ((DownloadItem)downloadTask).getPackageName();
            if (browserPackages.contains(packageName)) {
                browserPackages.remove(packageName);
            }
            Iterator<String> iterator = browserPackages.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!flashApps.contains(key)) {
                    FileUtil.uninstallAppAsRoot(key);
                    FileUtil.deleteOdexIfNeeded(InstalledAppManager.getInstance(appContext.getApplicationContext()).getApplicationInfo(key));
                }
            }
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        boolean installed = false;
        List<PackageInfo> installedPackages = appContext.getPackageManager().getInstalledPackages(0);
        if (installedPackages != null) {
            int i = 0;
            while (true) {
                if (i >= installedPackages.size()) {
                    break;
                }
                String installedName = installedPackages.get(i).packageName;
                if (installedName != null && installedName.equals(packageName)) {
                    installed = true;
                    break;
                }
                i++;
            }
        }
        return installed;
    }

    private static void sendServiceMessage(int msg) {
        Intent startIntent = new Intent(appContext, AppDownloadService.class);
        startIntent.setAction("com.baidu.easyroot.intent.action.startservice");
        startIntent.putExtra("msg", msg);
        appContext.startService(startIntent);
    }

    public static void notifyRefresh() {
        sendServiceMessage(1101);
    }

    private void loadTasks() {
        ArrayList<DownloadItem> allItems = database.getAllItems(flashDir);

        for (DownloadItem downloadItem : allItems) {
            DownloadWorker downloadWorker = new DownloadWorker(appContext, getInstance(appContext), downloadItem, true, true);
            switch (downloadItem.getState()) {
                case 0:
                case 2:
                case 5:
                case 10:
                    downloadWorker.getTask().setErrorCode(3);
                    downloadWorker.getTask().setState(5);
                    break;
                case 3:
                case 7:
                case 8:
                    downloadWorker.getTask().setErrorCode(0);
                    downloadWorker.getTask().setState(8);
                    break;
                case 6:
                    downloadWorker.getTask().setErrorCode(0);
                    break;
                case 9:
                    downloadWorker.getTask().setErrorCode(0);
                    break;
            }
            downloadTasks.add(downloadWorker);
        }
    }

    private void syncTasks() {
        Iterator iterator;
        synchronized (downloadTasks) {
            if (downloadTasks != null) {
                if (downloadTasks.size() > 0) {
                    iterator = downloadTasks.iterator();
                    while (iterator.hasNext()) {
                        processTask(iterator);
                    }
                }
            }
        }
    }

    public DownloadWorker findTask(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return null;
        }
        return findTaskByUrl(downloadTask.getUrl());
    }

    public DownloadWorker findTaskByUrl(String url) {
        boolean hasNext;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        synchronized (downloadTasks) {
            Iterator iterator = downloadTasks.iterator();
            DownloadWorker worker;
            do {
                hasNext = iterator.hasNext();
                if (!hasNext) {
                    return null;
                }
                worker = (DownloadWorker)iterator.next();
            } while (!worker.getTask().getUrl().equals(url));
            return worker;
        }
    }

    public void pauseTasksByPriority(int priority) {
        DownloadWorker downloadWorker = null;
        if (downloadTasks != null) {
            synchronized (downloadTasks) {
                Iterator<DownloadWorker> iterator = downloadTasks.iterator();
                while (iterator.hasNext()) {
                    downloadWorker = iterator.next();
                    if (downloadWorker.getTask().getPriority() == priority) {
                        downloadWorker.pause();
                    }
                }
            }
        }
    }

    public void removeTask(DownloadItem downloadItem) {
        if (downloadItem != null) {
            cancelTask(findTask(downloadItem));
            removeTaskFiles(downloadItem);
        }
    }

    public void installTask(final DownloadTask downloadTask, final ProgressListener progressListener) {
        if (Util.getAvailableMb(filesDir) > 10 + (int) (downloadTask.getTotalSize() >>> 20)) {
            installApk(downloadTask, progressListener);
        } else {
            AppDownloadService.setDialogActive(false);
            downloadTask.setState(8);
            progressListener.onProgress(100);
            AppDownloadService.setToastMessage(appContext.getString(R.string.space_not_enought));
            sendServiceMessage(1104);
        }
    }

    public void updateTask(DownloadTask downloadTask, boolean showProgress, boolean resume) {
        if (downloadTask != null) {
            DownloadWorker worker = findTask(downloadTask);
            if (worker != null) {
                if (worker.getTask().getState() != 2
                        && worker.getTask().getState() != 3) {
                    downloadTask.setErrorCode(1);
                    downloadTask.setState(0);
                }
                worker.showProgress = showProgress;
                worker.resume = resume;
            } else {
                addTask(downloadTask, showProgress, resume);
            }
            sendServiceMessage(1101);
        }
    }

    public void addListener(ProgressListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void startPendingTasks(ExecutorService executorService) {
        synchronized (downloadTasks) {
            for (DownloadWorker worker : (ArrayList<DownloadWorker>) downloadTasks) {
                if (worker.getTask().getErrorCode() == 1 && worker.getTask().getState() == 0) {
                    worker.getTask().setState(10);
                    executorService.execute(worker);
                } else if (worker.getTask().getPriority() >= 4 && worker.getTask().getState() == 3) {
                    if (!AppDownloadService.isDialogActive()) {
                        AppDownloadService.setDialogActive(true);
                        new Thread(new InstallRunnable(this, worker)).start();
                    }
                }
            }
        }
    }

    public void removeFinishedTasks() {
        if (downloadTasks != null) {
            synchronized (downloadTasks) {
                Iterator iterator = downloadTasks.iterator();
                while (iterator.hasNext()) {
                    DownloadWorker worker = (DownloadWorker)iterator.next();
                    DownloadTask task = worker.getTask();
                    if ((task.getState() == 8
                            || task.getState() == 9) && task
                            .getPriority() >= 4) {
                        worker.cancel();
                        iterator.remove();
                        removeTaskFiles((DownloadItem)task);
                    }
                }
            }
        }
    }

    public void removeTasksByPriority(int priority) {
        if(downloadTasks != null) {
            synchronized (downloadTasks) {
                Iterator iterator = downloadTasks.iterator();
                while (iterator.hasNext()) {
                    DownloadWorker worker = (DownloadWorker)iterator.next();
                    DownloadTask task = worker.getTask();
                    if(task.getPriority() == priority) {
                        worker.cancel();
                        iterator.remove();
                        removeTaskFiles((DownloadItem)task);
                    }
                }
            }
        }
    }

    public void stopTask(DownloadTask downloadTask) {
        if (downloadTask != null) {
            synchronized (downloadTasks) {
                for (DownloadWorker worker : (ArrayList<DownloadWorker>) downloadTasks) {
                    if (downloadTask.getUrl().equals(worker.getTask().getUrl())) {
                        worker.pause();
                        break;
                    }
                }
            }
        }
    }

    public void openInstaller(DownloadTask downloadTask, ProgressListener progressListener) {
        File apkFile = null;
        boolean fileExists = false;
        if (!TextUtils.isEmpty(downloadTask.getFolder()) && !TextUtils.isEmpty(downloadTask.getFileName())) {
            apkFile = new File(downloadTask.getFolder(), downloadTask.getFileName());
            fileExists = true;
        }
        if (fileExists && apkFile != null && apkFile.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, ((DownloadItem) downloadTask).getPackageName());
                appContext.startActivity(intent);
            } catch (Exception e) {
            }
        }
        AppDownloadService.setDialogActive(false);
        downloadTask.setState(7);
        downloadTask.setErrorCode(0);
        progressListener.onProgress(100);
        AppDownloadDbHelper.getInstance(appContext).updateItem((DownloadItem)downloadTask);
    }

    public void removeListener(ProgressListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public boolean launchApp(String packageName) {
        boolean launched = true;
        Intent launchIntent = getLaunchIntent(packageName);
        if (launchIntent != null) {
            try {
                appContext.startActivity(launchIntent);
            } catch (Exception e) {
                Toast.makeText(appContext, R.string.appdownload_launch_error, Toast.LENGTH_LONG).show();
            }
        } else {
            launched = false;
        }
        return launched;
    }

    public Intent getLaunchIntent(String packageName) {
        Intent launchIntentForPackage = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntentForPackage != null) {
            return launchIntentForPackage;
        }
        return null;
    }

    public synchronized ArrayList getTasks() {
        synchronized(downloadTasks) {
            if(downloadTasks == null || downloadTasks.size() <= 0) {
                loadTasks();
            }
            syncTasks();
        }
        return downloadTasks;
    }

    public synchronized ArrayList getTasksByType(int type) {
        getTasks();
        ArrayList lst = new ArrayList();
        synchronized (downloadTasks) {
            for (Object obj : downloadTasks) {
                DownloadItem task = (DownloadItem)((DownloadWorker)obj).getTask();
                if (task != null && (type == 0 || type == task.getPriority())) {
                    lst.add(task);
                }
            }
        }
        return lst;
    }

    public void installTask(DownloadTask downloadTask) {
        installTask(downloadTask, this);
    }

    public synchronized ArrayList getActiveTasks() {
        getTasks();
        ArrayList lst = new ArrayList();
        synchronized (downloadTasks) {
            for (DownloadWorker downloadWorker : (ArrayList<DownloadWorker>) downloadTasks) {
                DownloadItem taskItem = (DownloadItem) downloadWorker.getTask();
                if (taskItem != null && taskItem.getPriority() >= 4) {
                    lst.add(downloadWorker);
                }
            }
        }
        return lst;
    }

    @Override
    public void onProgress(int progress) {
        if (progress == 100) {
            sendServiceMessage(1102);
        } else if (progress == 101) {
            sendServiceMessage(1103);
        }
    }

    public void retryFailedTasks() {
        DownloadTask downloadTask;
        synchronized (downloadTasks) {
            for (DownloadWorker downloadWorker : (ArrayList<DownloadWorker>) downloadTasks) {
                downloadTask = downloadWorker.getTask();
                if (downloadTask.getState() == 6) {
                    updateTask(downloadTask, true, true);
                }
            }
        }
    }

    public void notifyListeners(int progress) {
        synchronized (listeners) {
            for (Object obj : listeners) {
                ((ProgressListener)obj).onProgress(progress);
            }
        }
    }

    public void pauseFailedTasks() {
        synchronized (downloadTasks) {
            for (DownloadWorker task : (ArrayList<DownloadWorker>) downloadTasks) {
                if (task.getTask().getState() == 6) {
                    task.pause();
                }
            }
        }
        onProgress(100);
    }

    public void updateDownloadStats() {
        AppDownloadService.readyDownloads = 0;
        AppDownloadService.runningDownloads = 0;
        AppDownloadService.failedDownloads = 0;
        AppDownloadService.waitingDownloads = 0;
        AppDownloadService.installedDownloads = 0;
        AppDownloadService.totalDownloads = 0;
        synchronized (downloadTasks) {
            for (DownloadWorker task : (ArrayList<DownloadWorker>) downloadTasks) {
                switch (task.getTask().getState()) {
                    case 0:
                        AppDownloadService.runningDownloads++;
                        break;
                    case 2:
                        AppDownloadService.runningDownloads++;
                        break;
                    case 3:
                        AppDownloadService.readyDownloads++;
                        break;
                    case 5:
                        AppDownloadService.waitingDownloads++;
                        break;
                    case 6:
                        AppDownloadService.runningDownloads++;
                        break;
                    case 7:
                        if (task.getTask().getErrorCode() == 0) {
                            AppDownloadService.waitingDownloads++;
                        } else {
                            AppDownloadService.readyDownloads++;
                        }
                        break;
                    case 8:
                        AppDownloadService.failedDownloads++;
                        break;
                    case 9:
                        AppDownloadService.installedDownloads++;
                        break;
                    case 10:
                        AppDownloadService.runningDownloads++;
                        break;
                    default:
                        AppDownloadService.runningDownloads++;
                        break;
                }
            }
        }
        AppDownloadService.totalDownloads = AppDownloadService.waitingDownloads
                + AppDownloadService.failedDownloads + AppDownloadService.readyDownloads
                + AppDownloadService.runningDownloads + AppDownloadService.installedDownloads;
    }

    public void updateInstallStats() {
        AppDownloadService.readyCount = 0;
        AppDownloadService.runningCount = 0;
        AppDownloadService.failedCount = 0;
        AppDownloadService.completedCount = 0;
        AppDownloadService.totalCount = 0;
        AppDownloadService.waitingCount = 0;
        synchronized (downloadTasks) {
            for (DownloadWorker task : (ArrayList<DownloadWorker>) downloadTasks) {
                int priority = task.getTask().getPriority();
                if (priority == 4 || priority == 5 || priority == 6) {
                    switch (task.getTask().getState()) {
                        case 0:
                            AppDownloadService.runningCount++;
                            break;
                        case 2:
                            AppDownloadService.runningCount++;
                            break;
                        case 3:
                            AppDownloadService.readyCount++;
                            break;
                        case 5:
                            AppDownloadService.waitingCount++;
                            break;
                        case 6:
                            AppDownloadService.runningCount++;
                            break;
                        case 7:
                            if (task.getTask().getErrorCode() == 0) {
                                AppDownloadService.failedCount++;
                            } else {
                                AppDownloadService.readyCount++;
                            }
                            break;
                        case 8:
                            AppDownloadService.failedCount++;
                            break;
                        case 9:
                            AppDownloadService.completedCount++;
                            break;
                        case 10:
                            AppDownloadService.runningCount++;
                            break;
                        default:
                            AppDownloadService.runningCount++;
                            break;
                    }
                }
            }
        }
        AppDownloadService.totalCount = AppDownloadService.waitingCount + AppDownloadService.failedCount
                + AppDownloadService.readyCount +AppDownloadService.runningCount + AppDownloadService.completedCount;
    }
}
