/*
 * Installs an apk through a PackageInstaller session. installApk copies the file into a new
 * session, commits it with a PendingIntent aimed at InstallResultReceiver, and returns before the
 * install finishes. When the system needs user confirmation, the receiver opens the system's
 * confirmation screen.
 */
package com.dalmero.game.basic.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 通过 PackageInstaller 安装 apk，由系统向用户确认。
     */
    public static void installApk(Context context, File apkFile) {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        try {
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(sessionId);
            InputStream in = new FileInputStream(apkFile);
            // The session entry takes the file's name and declared length, starting at offset 0.
            OutputStream out = session.openWrite(apkFile.getName(), 0, apkFile.length());
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // fsync forces the written bytes to storage before the stream is closed and the
            // session committed.
            session.fsync(out);
            out.close();
            in.close();
            // Using sessionId as the request code gives each session its own PendingIntent, and
            // FLAG_MUTABLE lets the installer add the status extras the receiver reads.
            PendingIntent result = PendingIntent.getBroadcast(context, sessionId,
                    new Intent(context, InstallResultReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(result.getIntentSender());
            session.close();
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    /**
     * 安装会话的结果：需要用户确认时，打开系统给出的确认界面。
     */
    public static class InstallResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status defaults to STATUS_FAILURE, so nothing is launched; success and
            // failure statuses are ignored.
            if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                    == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context.
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
