/*
 * Static helpers for files: loading a Properties file from assets, checking external storage
 * state, writing and reading whole strings, and deleting or listing files recursively. Each method
 * stands alone and keeps no state. Saving and reading both use the platform default charset,
 * through getBytes and new String, so text written by one reads back the same on the same device.
 */
package com.dalmero.game.basic.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FileUtil
{

    /**
     * If the asset is missing or an IO error occurs, the error is logged rather than thrown, and
     * an empty or partly loaded Properties is returned.
     */
    public static Properties getConfigInfoFromAssets(Context context, String fileName)
    {
        Properties properties = new Properties();
        InputStream in = null;
        try
        {
            in = context.getResources().getAssets().open(fileName);
            properties.load(in);
        }
        catch (IOException e)
        {
            LogUtil.e("读取assets目录文件失败，没有找到对应文件名：" + fileName);
            LogUtil.e(e);
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    LogUtil.e(e);
                }
            }
        }
        return properties;
    }

    /**
     * 读取外部存储器状态
     *
     * @return 返回是否有写的权限
     */
    public static boolean isExternalStorageWritable()
    {
        // Storage counts as writable only when fully mounted; MEDIA_MOUNTED_READ_ONLY counts as
        // readable but not writable.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * 读取外部存储器状态
     *
     * @return 返回是否有读的权限
     */
    public static boolean isExternalStorageReadable()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * 保存文件在储存器
     *
     * @param folder   存储的文件目录
     * @param fileName 文件名
     * @param data     存储的数据
     * @throws Exception 保存文件时抛的异常
     */
    public static void saveFileToStorage(String folder, String fileName, String data) throws Exception
    {
        File targetFolder;
        File targetFile;
        // Missing parent folders are created here; if they cannot be created, the failure shows up
        // as an exception from the stream opened below.
        targetFolder = new File(folder);
        if (!targetFolder.exists())
        {
            targetFolder.mkdirs();
        }
        targetFile = new File(targetFolder.getAbsolutePath(), fileName);
        if (!targetFile.exists())
        {
            targetFile.createNewFile();
        }
        // The stream is opened without append, so any existing content is truncated and the file
        // ends up holding only data.
        FileOutputStream fos = new FileOutputStream(targetFile.getAbsolutePath());
        try
        {
            fos.write(data.getBytes());
            fos.flush();
        }
        finally
        {
            fos.close();
        }
    }

    /**
     * 从储存器读取数据
     *
     * @param filePath 绝对路径，包含了文件名
     * @return 从储存器读取出来的数据，字符串形式
     * @throws Exception 读取数据时抛的异常
     */
    public static String readDateFromStorage(String filePath) throws Exception
    {
        // An empty path or a file that does not exist both give an empty string rather than an
        // error, while IO errors during reading are thrown.
        String result = "";
        if (TextUtils.isEmpty(filePath))
        {
            LogUtil.e("readDateFromStorage filePath is empty.");
            return result;
        }
        File targetFile = new File(filePath);
        if (targetFile.exists())
        {
            FileInputStream fis = new FileInputStream(targetFile.getAbsolutePath());
            // 先收集全部字节再解码，避免多字节字符被缓冲区边界截断
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int len;
            try
            {
                // Copies the file in 1024-byte chunks until read returns -1; for example, a
                // 2500-byte file takes reads of 1024, 1024 and 452 bytes.
                while ((len = fis.read(bytes)) > 0)
                {
                    bos.write(bytes, 0, len);
                }
            }
            finally
            {
                fis.close();
            }
            result = new String(bos.toByteArray());
        }
        return result;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String filePath)
    {
        // Returns false for an empty path or a path that does not exist; otherwise it returns the
        // result of deleting the top-level file or directory.
        boolean deleteResult = false;
        if (TextUtils.isEmpty(filePath))
        {
            LogUtil.d("deleteFile path is empty.");
        }
        else
        {
            LogUtil.d("deleteFile path=" + filePath);
            File file = new File(filePath);
            if (file.exists())
            {
                deleteResult = deleteFile(file);
            }
        }
        return deleteResult;
    }

    /**
     * 删除文件
     */
    private static boolean deleteFile(File file)
    {
        boolean deleteResult = false;
        if (file != null && file.exists())
        {
            // A directory is emptied first because File.delete fails on a non-empty directory. The
            // children's results are ignored, so any failure shows only in whether the parent's
            // deletion succeeds.
            if (file.isDirectory())
            {
                // listFiles returns null on an IO error, in which case the delete below simply
                // attempts to remove the directory as it is.
                File[] childFiles = file.listFiles();
                if (childFiles != null)
                {
                    for (File childFile : childFiles)
                    {
                        deleteFile(childFile);
                    }
                }
            }
            if (file.delete())
            {
                deleteResult = true;
            }
        }
        return deleteResult;
    }

    /**
     * 获取目录下所有文件(包含子目录)
     */
    public static List<File> getChildFiles(String filePath)
    {
        // Works depth-first: files from a subdirectory are added at the point where that
        // subdirectory appears in listFiles order, and directories themselves are never added. A
        // missing path or a plain file yields an empty list.
        List<File> files = new ArrayList<>();
        File realFile = new File(filePath);
        if (realFile.exists() && realFile.isDirectory())
        {
            File[] childFiles = realFile.listFiles();
            if (childFiles == null)
                return files;
            for (File childFile : childFiles)
            {
                if (childFile == null || !childFile.exists())
                    continue;
                if (childFile.isDirectory())
                {
                    files.addAll(getChildFiles(childFile.getAbsolutePath()));
                }
                else
                {
                    files.add(childFile);
                }
            }
        }
        return files;
    }

}
