package com.dalmero.game.basic.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppUtil {

    public static final String ACTION_INSTALL_RESULT = "com.dalmero.game.action.INSTALL_RESULT";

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
            try (InputStream in = new FileInputStream(apkFile);
                 OutputStream out = session.openWrite(apkFile.getName(), 0, apkFile.length())) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                session.fsync(out);
            }
            PendingIntent result = PendingIntent.getBroadcast(context, sessionId,
                    new Intent(ACTION_INSTALL_RESULT).setPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(result.getIntentSender());
            session.close();
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }
}
