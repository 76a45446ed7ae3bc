/*
 * Runs on the service's background looper and turns worker result messages into broadcasts. It
 * also performs the install step. Codes 2, 3 and 4 forward the download, signature and digest
 * results, then null the matching FlashService field so another task of that kind may start. Code
 * 5 broadcasts a start, then builds a shell script and runs it through su. The script writes the
 * recovery flash command and the recovery command file, then reboots into recovery. The three task
 * fields are package-private on FlashService and shared between the two classes.
 */
package com.baidu.rom.flash.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.rom.flash.ads.FlashConfig;
import com.baidu.rom.flash.utils.LogUtil;
import com.baidu.rom.flash.utils.RootUtils;
import com.baidu.rom.flash.utils.AppPreferences;
import com.baidu.rom.flash.utils.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FlashHandler extends Handler {
    /**
     * Used both to send the flash broadcasts and to reset the service's task fields when results
     * arrive.
     */
    final FlashService service;
    private Context context;

    public FlashHandler(FlashService service, Context context, Looper looper) {
        super(looper);
        this.service = service;
        this.context = context;
    }

    /**
     * Substitutes the recovery path into the configured format string. It adds a trailing newline
     * so the next script command starts on its own line.
     */
    private String buildFlashCommand() {
        String commandFormat = FlashConfig.getFlashRecoveryCmd(context);
        String recoveryPath = Util.getRecoveryPath(context);
        String command = String.format(commandFormat, recoveryPath) + "\n";
        LogUtil.logVerbose("FlashService", "flash_rec_cmd: " + command);
        return command;
    }

    // Runs the script in a root shell and broadcasts the outcome.
    private void executeCommand(String cmd) {
        // Both are declared outside the try so the finally block can close the stream and destroy
        // the process.
        DataOutputStream os = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("su");
            LogUtil.logVerbose("FlashService", "start executeCommand");
            os = new DataOutputStream(p.getOutputStream());
            // The script goes to su's standard input. The trailing exit ends that shell, so
            // waitFor can return instead of waiting for more input.
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();

            // Only exit code zero counts as success, and success sends both the success and the
            // reboot broadcasts.
            int result = p.waitFor();
            if (0 == result) {
                LogUtil.logVerbose("FlashService", "command successfull");
                Intent intent = new Intent("com.baidu.rom.flash.flash.sucess");
                service.sendBroadcast(intent);
                Intent reboot = new Intent("com.baidu.rom.flash.reboot");
                service.sendBroadcast(reboot);
            } else {
                LogUtil.logVerbose("FlashService", "command failed");
                // Fail broadcasts carry a result code telling the causes apart: 1 is a non-zero
                // exit, 2 is an IOException and 3 is an interrupted wait.
                Intent intent = new Intent("com.baidu.rom.flash.flash.fail");
                intent.putExtra("com.baidu.rom.flash.intent.result",
                        1);
                service.sendBroadcast(intent);
            }

            // Standard error is read only after the process has ended. Its lines are joined
            // without separators and used only for the log.
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(p.getErrorStream()));

            StringBuffer sb = new StringBuffer();
            String temp;
            while ((temp = bufferedReader.readLine()) != null) {
                sb.append(temp);
            }

            LogUtil.logVerbose("FlashService", "out message: " + sb.toString());

        } catch (IOException e) {
            LogUtil.logVerbose("FlashService", "command failed"
                    + e.getMessage());
            LogUtil.logVerbose("FlashService", "catch IOException");
            LogUtil.logException("FlashService", e);
            Intent intent = new Intent("com.baidu.rom.flash.flash.fail");
            intent.putExtra("com.baidu.rom.flash.intent.result",
                    2);
            service.sendBroadcast(intent);
        } catch (InterruptedException ie) {
            LogUtil.logVerbose("FlashService", "command failed"
                    + ie.getMessage());
            LogUtil.logVerbose("FlashService", "catch InterruptedException");
            LogUtil.logException("FlashService", ie);
            Intent intent = new Intent("com.baidu.rom.flash.flash.fail");
            intent.putExtra("com.baidu.rom.flash.intent.result",
                    3);
            service.sendBroadcast(intent);
        } finally {
            // Cleanup errors are swallowed so they cannot replace the outcome broadcast that was
            // already sent.
            try {
                if (os != null)
                    os.close();
                p.destroy();
            } catch (Exception e) {
                // cleanup failures are ignored
            }
        }
    }

    /**
     * Prepares text for a shell single-quoted string: each quote becomes close-quote, escaped
     * quote, reopen-quote. For example, a'b becomes a'\''b. Null passes through unchanged.
     */
    private static String escapeSingleQuoted(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "'\\''");
    }

    private void clearLayoutVersion() {
        // The marker file is removed as root only below API level 17.
        if (Build.VERSION.SDK_INT < 17) {
            RootUtils.runAsRoot("rm /data/.layout_version");
        }
    }

    /**
     * Builds the script in this order: flash command, create /cache/recovery, write the command
     * file, wait five seconds, reboot to recovery. The last line has no newline; executeCommand
     * adds one.
     */
    private String buildRecoveryScript() {
        String scriptStr = "";
        scriptStr += this.buildFlashCommand();
        String packagePath = escapeSingleQuoted(Util.adaptPath(
                AppPreferences.getPackagePath(service), context));
        scriptStr += "mkdir -p /cache/recovery\n";
        LogUtil.logVerbose("FlashService", "delete package when succeed: "
                + AppPreferences.isDeleteWhenSucceed(context));

        // The quoted echo text spans several lines, so each option lands on its own line of the
        // command file. With the delete preference, the package option is followed only by
        // --wipe_data. Otherwise, for /sdcard/rom.zip the file holds
        // --update_package=/sdcard/rom.zip, then --wipe_data, then --wipe_cache.
        if (AppPreferences.isDeleteWhenSucceed(context)) {
            scriptStr += "echo '--update_baidu_package=" + packagePath + "\n"
                    + "--wipe_data" + "' > /cache/recovery/command\n";
        } else {
            scriptStr += "echo '--update_package=" + packagePath + "\n"
                    + "--wipe_data\n" + "--wipe_cache"
                    + "' > /cache/recovery/command\n";
        }
        scriptStr += "sleep 5\n";
        scriptStr += "reboot recovery";

        LogUtil.logVerbose("FlashService",
                "=================Flash Command start==================");
        LogUtil.logVerbose("FlashService", scriptStr);
        LogUtil.logVerbose("FlashService",
                "=================Flash Command end==================");

        return scriptStr;
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtil.logVerbose("FlashService", "Enter handleMessage");
        Intent intent;
        String[] versionAndType;

        switch (msg.what) {
        case 2:
            intent = new Intent("com.baidu.rom.flash.download.complete");
            intent.putExtra("com.baidu.rom.flash.intent.result", msg.arg1);
            intent.putExtra("com.baidu.rom.flash.intent.result.extra", msg.arg2);
            context.sendBroadcast(intent);
            // Clearing the field lets FlashService accept the next download request.
            service.downloadThread = null;
            LogUtil.logVerbose("FlashService",
                    "send INTENT_DOWNLOAD_COMPLETE");
            break;

        case 5:
            // The start broadcast goes out first. executeCommand then blocks this looper thread
            // until su exits, so any later messages wait behind it.
            Intent startIntent = new Intent("com.baidu.rom.flash.flash.start");
            service.sendBroadcast(startIntent);
            clearLayoutVersion();
            this.executeCommand(buildRecoveryScript());
            break;

        case 3:
            intent = new Intent("com.baidu.rom.flash.signature.verify.complete");
            intent.putExtra("com.baidu.rom.flash.intent.result", msg.arg1);
            intent.putExtra("com.baidu.rom.flash.intent.result.extra", msg.arg2);
            // The object is split on hyphens, and only the first two parts are used. For example,
            // 4.2-1 yields version 4.2 and type 1.
            versionAndType = ((String) msg.obj).split("-");
            intent.putExtra("com.baidu.rom.flash.package.version", versionAndType[0]);
            intent.putExtra("com.baidu.rom.flash.package.type",
                    Integer.parseInt(versionAndType[1]));
            context.sendBroadcast(intent);
            service.verifyTask = null;
            LogUtil.logVerbose("FlashService",
                    "send INTENT_SIGNATURE_VERIFY_COMPLETE");
            LogUtil.logVerbose("FlashService", "rom version is:" + versionAndType[0]);
            LogUtil.logVerbose("FlashService", "rom type is:" + versionAndType[1]);
            break;

        case 4:
            intent = new Intent("com.baidu.rom.flash.digest.verify.complete");
            intent.putExtra("com.baidu.rom.flash.intent.result", msg.arg1);
            context.sendBroadcast(intent);
            service.digestTask = null;
            LogUtil.logVerbose("FlashService",
                    "send INTENT_DIGEST_VERIFY_COMPLETE");
            break;

        }
        super.handleMessage(msg);
        LogUtil.logVerbose("FlashService", "Exit handleMessage");
    }
}
