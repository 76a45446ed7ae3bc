/*
 * Static file and package helpers for a rooted device: free space from StatFs, gunzipping a stream
 * into a file, recursive collection of paths by suffix, and deleting, copying, installing or
 * uninstalling through a "su" shell. Most root operations hand a command list to
 * RootUtils.runCommands, while install and uninstall drive the su process directly and look for
 * "success" in its stdout. Every path or package name placed in a command first goes through
 * shellQuote, so spaces or quotes in it stay a single shell word.
 */
package com.baidu.rom.flash.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class FileUtil {

    public static long getRootAvailableSize() {
        // Free bytes on the partition that holds the system directory.
        return getAvailableBytes(Environment.getRootDirectory().getPath());
    }
    
    /**
     * Closing the GZIP stream also closes input; output is flushed after the last write. Both
     * are closed on every path, a corrupt input or a failed write included.
     */
    public static void unGzip(Context c, InputStream input,FileOutputStream output ) throws IOException{
        try {
            GZIPInputStream gZIPInputStream  = new GZIPInputStream(input);
            byte buffer[] = new byte[4096];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while( ( read = gZIPInputStream.read( buffer ) ) > 0 ){
                output.write( buffer, 0, read );
            }
            gZIPInputStream.close();
            output.flush();
        } finally {
            // a second close of either stream does nothing
            input.close();
            output.close();
        }
    }
    
    /**
     * Depth-first walk that descends into directories and appends every regular file whose
     * absolute path ends with ext, in listing order. A null argument or missing file adds nothing,
     * and a directory whose listFiles returns null is skipped. The match is a case-sensitive
     * suffix test, e.g. ".apk" matches /system/app/A.apk but not A.APK.
     */
    public static void collectFilesEndingWith(File f, String ext,
    		ArrayList<String> outputList) {
    	if ((f == null) || (outputList == null)) {
    		return;
    	}
    	if (!f.exists()) {
    		return;
    	}
    	if (f.isDirectory()) {
    		File[] childs = f.listFiles();
    		if(childs != null) {
    			for (int i = 0; i < childs.length; i++) {
    				collectFilesEndingWith(childs[i], ext, outputList);
    			}
    		}
    	} else {
    		String path = f.getAbsolutePath();
    		if (path.endsWith(ext)) {
    			outputList.add(path);
    		}
    	}
    }
    
    public static void listFilesEndingWith(String path, String ext,
    		ArrayList<String> outputList) {
    	// A null or empty path adds nothing instead of resolving against the working directory.
    	if (TextUtils.isEmpty(path)) {
    		return;
    	}
    	if (outputList == null) {
    		return;
    	}
    	File f = new File(path);
    	collectFilesEndingWith(f, ext, outputList);
    }
    
    /**
     * Removes an app's APK as root and, only when that succeeds and the path ends in .apk, the
     * sibling .odex; e.g. /system/app/Foo.apk also removes /system/app/Foo.odex. A missing APK
     * counts as success, a null or empty sourceDir as failure, and the .odex removal does not
     * change the returned value.
     */
    public static boolean deleteOdexIfNeeded(ApplicationInfo appInfo) {
    	if ((appInfo != null) && (appInfo.sourceDir != null) &&
    			!TextUtils.isEmpty(appInfo.sourceDir)) {
    		File apk = new File(appInfo.sourceDir);
    		if (!apk.exists()) {
    			return true;
    		}
    		boolean ret = removeSystemFile(appInfo.sourceDir);
    		if (ret) {
    			String odex = null;
    			if (appInfo.sourceDir.endsWith(".apk")) {
    				odex = appInfo.sourceDir.substring(0,
    						appInfo.sourceDir.length() - ".apk".length()) +
    						".odex";
    				removeSystemFile(odex);
    			}
    		}
    		return ret;
    	}
    	return false;
    }
    
    /**
     * A missing file counts as already deleted; otherwise the shell remounts /mnt/sdcard
     * read-write, then removes the path recursively, and the result is what RootUtils.runCommands
     * reports.
     */
    public static boolean deleteFileAsRoot(File file) {
    	if (file == null) {
    		return false;
    	}
    	if (!file.exists()) {
    		return true;
    	}
    	final String cmdShell = "su";
    	String[] cmds = new String[]{
    			"mount -o remount rw /mnt/sdcard",
    			"rm -r " + shellQuote(file.getAbsolutePath())};
        return RootUtils.runCommands(cmdShell, cmds);
    }

    /**
     * Same as deleteFileAsRoot but takes a path string; a null or empty path returns false.
     */
    public static boolean deleteFilePathAsRoot(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        final String cmdShell = "su";
        String[] cmds = new String[]{
                "mount -o remount rw /mnt/sdcard",
                "rm -r " + shellQuote(path)};
        return RootUtils.runCommands(cmdShell, cmds);
    }

    /**
     * Copies by cat redirection after remounting /system read-write, then sets the target to mode
     * 666 so every user can read and write it.
     */
    public static boolean copyFileAsRoot(String source, String target) {
        final String cmdShell = "su";
        String[] cmds = new String[]{
                "mount -r -w -o remount /system /system",
                "cat " + shellQuote(source) + " > " + shellQuote(target),
                "chmod 666 " + shellQuote(target)};
        LogUtil.logVerbose("FileUtil", "cat commands=" + cmds[1]);
        return RootUtils.runCommands(cmdShell, cmds);
    }

    /**
     * Returns -1 for a missing file or when opening fails; otherwise the count
     * FileInputStream.available() gives for a freshly opened stream.
     */
    public static long getFileSize(File file) {
        long ret = -1;
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                ret = fis.available();
                fis.close();
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Runs chmod and "pm install -r" in one su shell after exporting LD_LIBRARY_PATH from
     * RootUtils; -r replaces an installed copy. Once the shell exits, stdout lines are read while
     * bytes are available, and the result is true if any line contains "success" in any letter
     * case.
     */
    public static boolean installApkAsRoot(String path) {
        Process process = null;
        DataOutputStream os = null;
        DataInputStream es = null;

        String[] cmds = new String[]{
                "chmod 666 " + shellQuote(path),
                "pm install -r " + shellQuote(path)};
        boolean bRet = false;
        try {
            process = Runtime.getRuntime().exec("su");
            if (cmds != null && cmds.length > 0) {
                os = new DataOutputStream(process.getOutputStream());
                os.writeBytes("export LD_LIBRARY_PATH="
                        + RootUtils.getLdLibraryPath() + "\n");
                for (String tmpCmd : cmds) {
                    LogUtil.logVerbose("FileUtil", "running: " + tmpCmd + "\n");
                    os.writeBytes(tmpCmd + "\n");

                }
                // exit ends the su shell so waitFor below can return; without it the shell would
                // keep waiting for input.
                os.writeBytes("exit\n");

                os.flush();
            }

            // Output is read only after the process has exited.
            process.waitFor();
            bRet = false;
            es = new DataInputStream(process.getInputStream());

            // pm reports "Success" on stdout when the install worked
            while (es.available() > 0) {
                String tmp = es.readLine().trim();
                LogUtil.logVerbose("FileUtil",
                        "runCommands(), stdout: " + tmp + "\n");
                if (tmp.toLowerCase().trim().contains("success")) {
                    bRet = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        } finally {
            try {
                if (es != null) {
                    es.close();
                }
                if (process != null) {
                    // destroy runs on every path, including after an exception part-way through.
                    process.destroy();
                }
            } catch (IOException e) {
            }
        }

        return bRet;
    }

    /**
     * Same su flow as installApkAsRoot for "pm uninstall"; an empty package name returns false
     * without starting a shell. Only stdout decides the result, while stderr lines are read and
     * logged.
     */
    public static boolean uninstallAppAsRoot(String pkg) {
        Process process = null;
        DataOutputStream os = null;
        DataInputStream es = null;

        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        String[] cmds = new String[]{
                "pm uninstall " + shellQuote(pkg)
        };

        boolean bRet = false;
        try {
            process = Runtime.getRuntime().exec("su");
            if (cmds != null && cmds.length > 0) {
                os = new DataOutputStream(process.getOutputStream());
                os.writeBytes("export LD_LIBRARY_PATH="
                        + RootUtils.getLdLibraryPath() + "\n");
                for (String tmpCmd : cmds) {
                    LogUtil.logVerbose("FileUtil", "running: " + tmpCmd + "\n");
                    os.writeBytes(tmpCmd + "\n");
                }
                os.writeBytes("exit\n");
                os.flush();
            }
            process.waitFor();
            bRet = false;
            es = new DataInputStream(process.getInputStream());

            while (es.available() > 0) {
                String tmp = es.readLine().trim();
                LogUtil.logVerbose("FileUtil",
                        "runCommands(), stdout: " + tmp + "\n");
                if (tmp.toLowerCase().trim().contains("success")) {
                    bRet = true;
                }
            }

            DataInputStream errStream = new DataInputStream(process.getErrorStream());

            while (errStream.available() > 0) {
                String tmp = errStream.readLine().trim();
                LogUtil.logVerbose("FileUtil",
                        "runCommands(), stderr: " + tmp + "\n");

            }
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        } finally {
            try {
                if (es != null) {
                    es.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException e) {
            }
        }

        return bRet;
    }

    /**
     * Gets the number of available bytes on a filesystem rooted at the given
     * path.
     * 
     * @param path The root path of the filesystem to detect.
     * @return The number of available bytes on the file system rooted at path.
     */
    public static long getAvailableBytes(String path) {
        // Block size times available blocks, both widened to long first so large volumes do not
        // overflow int; e.g. 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000
        // bytes. A null path returns 0.
        long availableBytes = 0;
        if (path != null) {
            final StatFs statFs = new StatFs(path);
            if (statFs != null)
                availableBytes = (long) statFs.getBlockSize()
                        * (long) statFs.getAvailableBlocks();
        }
        return availableBytes;
    }

    /**
     * Gets the number of available megabytes on a filesystem rooted at the given
     * path.
     * 
     * @param path The root path of the filesystem to detect.
     * @return The number of available megabytes on the file system rooted at
     *         path.
     */
    public static int getAvailableMegabytes(String path) {
        long availableMegaBytes = 0;
        if (path != null) {
            final StatFs statFs = new StatFs(path);
            // The unsigned shift by 20 divides by 1,048,576, so 4,096,000,000 bytes becomes 3906
            // megabytes.
            if (statFs != null)
                availableMegaBytes = (long) statFs.getBlockSize()
                        * (long) statFs.getAvailableBlocks()
                        >>> 20;
        }

        return (int) availableMegaBytes;                                                                
    }

    public static boolean removeSystemFile(String path) {
        // The remount and rm run as root with the success rules of RootUtils.runCommands
        // (runAsRoot is true only for output holding "uid=0", which these commands never print).
        return RootUtils.runCommands("su", new String[]{"mount -o remount,rw /system /system",
                "rm " + shellQuote(path)});
    }

    /**
     * Wraps value in single quotes and rewrites each embedded quote as '\'' (close, escaped quote,
     * reopen), so it's becomes 'it'\''s'; a null value throws NullPointerException.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
