/*
 * Adapts an OkHttp callback into a file download with progress. A successful response body is
 * streamed into the given file in 1024-byte chunks, with the running byte count reported after
 * each chunk, and then onComplete is called. Network failures, unsuccessful or bodiless responses,
 * an unopenable file and errors while copying each lead to onFailure with a user-facing message
 * from ErrorInfo. Subclasses supply the three abstract callbacks, which run on the thread that
 * delivers the OkHttp callback.
 */
package com.dalmero.base.update;

import com.dalmero.game.basic.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载回调
 */
public abstract class FileDownLoadCallback implements Callback {
    private File mFile;

    public FileDownLoadCallback(File file) {
        mFile = file;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e(e);
        onFailure(ErrorInfo.ERROR_NETWORK.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final ResponseBody responseBody = response.body();

        if (!response.isSuccessful() || responseBody == null) {
            onFailure(ErrorInfo.ERROR_IO.getMessage());
            return;
        }

        InputStream is = responseBody.byteStream();
        // contentLength is -1 when the server sends no length, and that value is passed on as
        // totalSize unchanged.
        long totalSize = responseBody.contentLength();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mFile);
        } catch (Exception e) {
            onFailure(ErrorInfo.ERROR_STORAGE.getMessage());
            // The body stream is closed here because the copy block's finally, which normally
            // closes it, is never reached.
            is.close();
            return;
        }

        long currentSize = 0;
        byte[] buffer = new byte[1024];

        int len;

        try {
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                currentSize = currentSize + len;
                // For a 3000-byte body this reports 1024, 2048 and then 3000.
                onProgress(currentSize, totalSize);
            }
            onComplete(mFile);
        } catch (Exception e) {
            LogUtil.e(e);
            onFailure(ErrorInfo.ERROR_IO.getMessage());
        } finally {
            // The nested finally closes the file stream even if closing the input throws.
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                fos.close();
            }
        }
    }

    enum ErrorInfo {
        ERROR_NETWORK("网络连接失败，请重试"),
        ERROR_STORAGE("下载失败，手机存储空间不足"),
        ERROR_IO("下载遇到问题，请重试");

        private String msg;

        ErrorInfo(String msg) {
            this.msg = msg;
        }

        public String getMessage() {
            return msg;
        }
    }

    /**
     * 下载失败
     *
     * @param cause 失败的原因
     */
    abstract void onFailure(String cause);

    /**
     * 下载成功
     *
     * @param file 下载完成的文件
     */
    abstract void onComplete(File file);

    /**
     * 下载进度
     *
     * @param currentSize 已下载的字节数
     * @param totalSize   总字节数
     */
    abstract void onProgress(long currentSize, long totalSize);
}
