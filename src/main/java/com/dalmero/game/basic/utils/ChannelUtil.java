/*
 * Finds the distribution channel name by scanning the installed APK for an entry whose name starts
 * with META-INF/channel_, and keeps the remainder of that name in a static field. getChannelName
 * fills the field through getChannelDate while it is still empty, then returns it. If no entry
 * matches, the context is null or reading the APK fails, the empty string is returned and the next
 * call scans again.
 */
package com.dalmero.game.basic.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道包管理类
 */
public class ChannelUtil
{

    private static String channelName = "";

    public static String getChannelName(Context context)
    {
        if (TextUtils.isEmpty(channelName))
        {
            getChannelDate(context);
        }
        LogUtil.i("getChannelName: " + channelName);
        return channelName;
    }

    /**
     * 读取APK里面的渠道号信息
     */
    private static void getChannelDate(Context context)
    {
        if (context == null)
        {
            LogUtil.e("getChannelDate context is null.");
            return;
        }
        ApplicationInfo info = context.getApplicationInfo();
        String sourceDir = info.sourceDir;
        ZipFile zipFile = null;
        try
        {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/channel_"))
                {
                    LogUtil.d("getChannelDate entryName: " + entryName);
                    // For an entry META-INF/channel_xyz the channel becomes xyz, and the break
                    // means only the first matching entry in zip order is used.
                    channelName = entryName.replace("META-INF/channel_", "");
                    break;
                }
            }
        }
        catch (Exception e)
        {
            LogUtil.e(e);
        }
        finally
        {
            if (zipFile != null)
            {
                try
                {
                    zipFile.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(e);
                }
            }
        }
    }

}
