/*
 * Receives download events: progress, an error message, the saved file with its media URI, start,
 * and failure.
 */
package cn.renlario.aonicardv.download;

import android.net.Uri;

public abstract class DownloadCallback {
    public abstract void onProgress(long current, long total);

    public abstract void onError(String error);

    public abstract void onFileSaved(String filePath, Uri uri);

    public void onStart() {
    }

    public abstract void onFailed();
}
