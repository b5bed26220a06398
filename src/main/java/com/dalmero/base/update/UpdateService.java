/*
 * Downloads an update package named in a started intent, shows download progress in a
 * notification, and hands the finished file to the installer. onStartCommand reads title, detail
 * and url from the UpdateInfo bundle and stops the service when the bundle or url is missing.
 * Otherwise it creates a notification and queues an OkHttp request that writes the file into the
 * app's Update directory. The download callback updates the shared notification builder as bytes
 * arrive, and both completion and failure cancel the notification and stop the service.
 */
package com.dalmero.base.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalmero.game.basic.utils.AppUtil;
import com.dalmero.game.basic.utils.LogUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 下载文件，并发通知栏通知
 */
public class UpdateService extends Service {
    /**
     * One fixed id, so every progress update replaces the same notification and cancel removes it.
     */
    private static final int NOTIFY_ID = 10901;
    private static final int MAX_PROGRESS = 100;
    private UpdateService mContext;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    private Retrofit.Builder retrofitBuilder;

    /**
     * Last whole percent seen; used to skip notifications when the integer progress has not risen.
     */
    private int preProgress = 0;

    private String channelId = "STGameUpdateServiceNotify";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored so the download callbacks and notification helpers can reach this service as a
        // Context.
        mContext = this;

        // A sticky restart after the process was killed brings no intent.
        Bundle bundle = intent == null ? null : intent.getBundleExtra("UpdateInfo");

        if (bundle != null) {
            String title = bundle.getString("title", "发现新的版本");
            String detail = bundle.getString("detail", "更新包下载中...");
            String url = bundle.getString("url", "");

            // An empty url, including the default used when the key is absent, ends the service
            // without any notification.
            if (!TextUtils.isEmpty(url)) {
                downloadFile(title, detail, url);
            } else {
                stopSelf();
            }

        } else {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    private void downloadFile(String title, String detail, String url) {
        //初始化通知栏
        initNotification(title, detail);

        // getExternalFilesDir can return null when shared storage is unavailable; saveFile then
        // falls back to internal storage.
        saveFile(url, getExternalFilesDir("Update"), "update.apk");
    }

    private void saveFile(String url, File dir, String fileName) {
        //如果文件路径为空，则用默认的
        if (dir == null) {
            dir = getFilesDir();
        } else if (!dir.exists()) {
            dir.mkdirs();
        }

        File saveFile = new File(dir, fileName);

        // A fresh client per download, with a connect timeout of 100000 ms (100 seconds); other
        // timeouts keep OkHttp's defaults.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(100000, TimeUnit.MILLISECONDS) //设置超时时间
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue returns at once; the callback methods run later on an OkHttp worker thread, not
        // the main thread.
        okHttpClient.newCall(request).enqueue(new FileDownLoadCallback(saveFile) {
            @Override
            void onFailure(final String cause) {
                LogUtil.e("onFailure " + cause);
                // The download thread has no looper; the toast is shown on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), cause, Toast.LENGTH_SHORT).show();
                    }
                });
                finishUpdate();
            }

            @Override
            void onProgress(long currentSize, long totalSize) {
                // Converts bytes to a percentage, e.g. 512000 of 2048000 bytes gives 0.25 * 100 =
                // 25.0.
                double cp = 1.0 * currentSize / totalSize * MAX_PROGRESS;
                //更新notification状态
                updateNotification(cp);
            }

            @Override
            void onComplete(File file) {
                // The notification is cancelled and the service stopped only after the installer
                // has been started.
                AppUtil.installApk(mContext, file);

                //取消notification
                finishUpdate();
            }
        });
    }

    private void finishUpdate() {
        cancelNotification();
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * UI相关放到Notification里面去
     *
     * @param title
     * @param detail
     */
    public void initNotification(String title, String detail) {

        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel, and low importance posts it without
            // sound.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentText(detail)
                .setContentTitle(title)
                .setProgress(MAX_PROGRESS, 0, false);
        notificationManager.notify(NOTIFY_ID, builder.build());
    }


    /**
     * 根据进度更新notification
     *
     * @param progress
     */
    public void updateNotification(double progress) {
        if (notificationManager != null) {
            // Notifies only when the whole percent rises. For example, 25.3 then 25.9 both
            // truncate to 25, so the second call posts nothing.
            if (preProgress < (int) progress) {
                builder.setProgress(MAX_PROGRESS, (int) progress, false);
                builder.setContentText("已完成下载 " + (int) progress + "%");
                notificationManager.notify(NOTIFY_ID, builder.build());
            }
            // Updated even when nothing was posted, so it holds the latest whole percent.
            preProgress = (int) progress;
        }
    }

    public void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFY_ID);
        }

    }
}
