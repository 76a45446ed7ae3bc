/*
 * Runs shell commands through su or another shell and checks whether root is available. runAsRoot
 * and runCommands both start a process, write the commands to its stdin followed by exit, wait for
 * it to end, and then judge success from its output. runAsRoot requires uid=0 in stdout, and
 * runCommands fails on a Failure line or any stderr text. Before running root commands,
 * runCommands exports LD_LIBRARY_PATH, which is read from a plain sh and cached in a static field.
 * isSuAvailable only looks for a file named su in fixed directories.
 */
package com.baidu.rom.flash.utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class RootUtils {
    private static final String TAG = "RootTools";
    /**
     * Cached library path, null until loadLdLibraryPath runs. Once loaded it is never refreshed.
     */
    private static String ldLibraryPath = null;

    /**
     * Runs the id command as root, so the result is true only when su starts, exits with code 0
     * and reports uid=0.
     */
    public static boolean isRooted() {
        return runAsRoot("id");
    }

    public static boolean runAsRoot(String command) {
        Process p = null;
        DataOutputStream os = null;
        try {
            p = Runtime.getRuntime().exec("su");
            LogUtil.logVerbose(TAG, "start su");
            os = new DataOutputStream(p.getOutputStream());
            // The trailing exit ends the su shell, so waitFor can return once the command has
            // finished.
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            LogUtil.logVerbose(TAG, "end command");

            int retcode = p.waitFor();
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            StringBuffer result = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            LogUtil.logVerbose(TAG, "out message: " + result.toString());

            if (retcode == 0) {
                // Success requires uid=0 in stdout, so any command other than id returns false
                // unless its output happens to contain that text.
                if (result.length() != 0 && result.toString().contains("uid=0")) {
                    LogUtil.logVerbose(TAG, "root success");
                    return true;
                } else {
                    LogUtil.logVerbose(TAG, "can not get root");
                    return false;
                }
            } else {
                // A nonzero exit code logs the stderr text and returns false.
                LogUtil.logVerbose(TAG, "root not available:" + retcode);
                BufferedReader errorReader =
                        new BufferedReader(new InputStreamReader(p.getErrorStream()));
                StringBuffer errorResult = new StringBuffer();
                while ((line = errorReader.readLine()) != null) {
                    errorResult.append(line);
                }

                LogUtil.logVerbose(TAG, "out err message: " + errorResult.toString());
                return false;
            }
        } catch (Exception e) {
            // Any exception returns false, including the IOException thrown when su cannot be
            // started.
            LogUtil.logVerbose(TAG, "root not available" + e.getMessage());
            return false;
        } finally {
            // Errors while closing the stream or destroying the process are swallowed.
            try {
                if (os != null) {
                    os.close();
                }

                p.destroy();
            } catch (Exception ex) {
                // do nothing.
            }
        }

    }

    /**
     * Returns true unless an exception occurs, a stdout line trims to exactly Failure, or stderr
     * has any nonblank line. The exit code is only logged. For example, rebootToRecovery passes su
     * and a single reboot recovery command.
     */
    public static boolean runCommands(final String shellCommand, final String[] commands) {

        boolean successed = true;

        Process process = null;
        DataInputStream errorStream = null;
        DataInputStream inputStream = null;

        try {
            process = Runtime.getRuntime().exec(shellCommand);
            // When commands is null or empty, nothing is written to the shell's stdin.
            if (commands != null && commands.length > 0) {
                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                String command = "";
                // change the LD_LIBRARY_PATH before running other commands if
                // the
                // shell use as root.
                if (shellCommand.startsWith("su")) {
                    // Only for shells whose command starts with su. The first call may spawn a
                    // separate sh through getLdLibraryPath to find the value.
                    command = "export LD_LIBRARY_PATH=" + RootUtils.getLdLibraryPath() + "\n";
                    os.writeBytes(command);
                }
                for (String currCommand : commands) {
                    LogUtil.logDebug(TAG, "running: " + currCommand + "\n");
                    os.writeBytes(currCommand + "\n");
                }
                os.writeBytes("exit\n");
                os.flush();
            }

            // Output is read only after the process has exited.
            process.waitFor();

            inputStream = new DataInputStream(process.getInputStream());
            errorStream = new DataInputStream(process.getErrorStream());
            String line = null;
            // Reads while available() reports buffered bytes, and keeps reading after a Failure
            // line so every line is still logged.
            while (inputStream.available() > 0) {
                line = inputStream.readLine().trim();
                LogUtil.logDebug(TAG, "runCommands(), stdout: " + line + "\n");
                if (line.equals("Failure")) {
                    successed = false;
                }
            }
            while (errorStream.available() > 0) {
                line = errorStream.readLine().trim();
                // Any nonblank stderr line, even a warning, marks the run as failed.
                if (line.length() > 0) {
                    successed = false;
                }
                LogUtil.logDebug(TAG, "runCommands(), stderr: " + line + "\n");
            }
            // The exit code does not affect the result.
            LogUtil.logDebug(TAG, "runCommands(), return: " + process.exitValue());

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (errorStream != null) {
                    errorStream.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException e1) {
                // do nothing here.
            }
        }
        return successed;

    }

    /**
     * A null array, which listFiles returns for a missing or unreadable directory, counts as not
     * found. Names are trimmed before the exact comparison.
     */
    private static boolean containsFileNamed(final File[] files, final String name) {
        boolean contains = false;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().trim().equals(name)) {
                    contains = true;
                    break;
                }
            }
        }

        return contains;
    }

    /**
     * Only checks that a file named su exists in one of the listed directories. It does not run
     * it.
     */
    public static boolean isSuAvailable() {
        return RootUtils.findSuInPaths("su");
    }

    private static boolean findSuInPaths(final String fileName) {
        boolean isAvailable = false;
        final String paths[] = {
                "/sbin"
                , "/system/bin/"
                , "/system/xbin/"
                , "/data/local/xbin/"
                , "/data/local/bin/"
                , "/system/sd/xbin/"
                , "/system/bin/failsafe/"
                , "/data/local"};
        // Stops at the first directory that contains the file.
        for (int count = 0; count < paths.length; count++) {
            File currFile = new File(paths[count]);
            if (containsFileNamed(currFile.listFiles(),
                    fileName)) {
                isAvailable = true;
                LogUtil.logVerbose(TAG, "found su");
                break;
            }
        }

        return isAvailable;
    }

    /**
     * Returns the cached value, or loads it on first use. After loading it is never null because
     * of the fallback in loadLdLibraryPath.
     */
    static String getLdLibraryPath() {
        String ldLibraryPath = null;
        if (RootUtils.ldLibraryPath != null) {
            ldLibraryPath = RootUtils.ldLibraryPath;
        } else {
            loadLdLibraryPath();
            ldLibraryPath = RootUtils.ldLibraryPath;
        }
        return ldLibraryPath;
    }

    /**
     * Reads LD_LIBRARY_PATH by echoing it in a plain sh and keeps the first stdout line. If the
     * field is already set, the next line is only logged and the loop breaks, so a cached value is
     * never replaced.
     */
    public static void loadLdLibraryPath() {
        try {
            String command = "";
            Process process = Runtime.getRuntime().exec("sh");

            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            command = "echo $LD_LIBRARY_PATH\n";
            os.writeBytes(command);
            command = "exit\n";
            os.writeBytes(command);
            os.flush();

            process.waitFor();

            DataInputStream inputStream = new DataInputStream(process.getInputStream());
            DataInputStream errorStream = new DataInputStream(process.getErrorStream());
            String line = null;
            while (inputStream.available() > 0) {
                if (ldLibraryPath != null) {
                    line = inputStream.readLine();
                    LogUtil.logVerbose(TAG, "getLD_LIBRARY_PATH(), stdout: " + line + "\n");
                    break;
                }
                // An empty echoed line is stored as the empty string, which is not null, so the
                // default path below is not applied.
                ldLibraryPath = inputStream.readLine();
                LogUtil.logVerbose(TAG, "getLD_LIBRARY_PATH(), stdout: " + ldLibraryPath + "\n");
            }
            while (errorStream.available() > 0) {
                line = errorStream.readLine();
                LogUtil.logVerbose(TAG, "getLD_LIBRARY_PATH(), stderr: " + line + "\n");
            }

            LogUtil.logVerbose(TAG, "getLD_LIBRARY_PATH(), return: " + process.exitValue());
            inputStream.close();
            errorStream.close();
            process.destroy();

        } catch (Exception e) {
            // Failures are only logged. The null check below still supplies a default.
            LogUtil.logInfo(TAG, "exception: " + e);
        }

        // Falls back to /vendor/lib:/system/lib when nothing could be read.
        if (ldLibraryPath == null) {
            ldLibraryPath = "/vendor/lib:/system/lib";
            LogUtil.logVerbose(TAG, "getLD_LIBRARY_PATH(), set default: /vendor/lib:/system/lib");
        }
    }

    /**
     * Runs "reboot recovery" as root, with the success rules of runCommands.
     */
    public static boolean rebootToRecovery() {
        return runCommands("su", new String[]{"reboot recovery"});
    }

    /**
     * Sends the MASTER_CLEAR broadcast through am as root, with the success rules of runCommands.
     */
    public static boolean masterClear() {
        return runCommands("su", new String[]{"am broadcast -a android.intent.action.MASTER_CLEAR"});
    }
}
