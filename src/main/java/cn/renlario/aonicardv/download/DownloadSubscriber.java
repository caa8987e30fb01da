/*
 * Receives the response body of one download, writes it to saveDir + fileName, and reports through
 * a DownloadCallback. Every callback call is posted to handler, which is bound to the Looper of
 * the thread that built the subscriber, so callbacks run there rather than on the stream thread.
 * onNext first checks free space, then copies the body in 2 KB chunks and posts progress after
 * each chunk. It then asks the media scanner to index the file and reports the path and URI once
 * scanning completes. On an exception it deletes the partial file and posts onFailed.
 */
package cn.renlario.aonicardv.download;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;

import rx.Subscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DownloadSubscriber<ResponseBody extends okhttp3.ResponseBody> extends Subscriber<ResponseBody> {

    private DownloadCallback callback;
    /**
     * Created on the constructing thread, which must have a Looper; all callbacks run on that
     * thread.
     */
    final Handler handler = new Handler();
    private String saveDir;
    private String fileName;
    private Context context;
    public DownloadSubscriber(String saveDir, String fileName, DownloadCallback callback,Context context) {
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.callback = callback;
        this.context = context;
    }


    /**
     * Nothing happens here; success is reported only through onFileSaved after the media scan.
     */
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(final Throwable e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onError(e.getMessage());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onStart();
            }
        });
    }

    @Override
    public void onNext(final ResponseBody body) {
        // If contentLength() is -1 because the length is unknown, this check always passes.
        if (Environment.getExternalStorageDirectory().getFreeSpace() < body.contentLength()){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onError(MyApplication.getInstance().getString(R.string.recorder_album_not_enough_storage_available));
                    
                }
            });
            // Returns without creating a file and without calling onFailed; the error message is
            // the only signal.
            return;
        }
        byte[] buf = new byte[2048];
        try {
            InputStream in = body.byteStream();
            FileOutputStream os = new FileOutputStream(saveDir + fileName);
            int len = -1, sum = 0;
            while ((len = in.read(buf, 0, 2048)) != -1) {
                sum += len;
                // Copied into a final local so that each posted Runnable reports the byte count at
                // the moment it was posted.
                final int downloaded = sum;
                os.write(buf, 0, len);
                // Flushing each chunk means the file on disk keeps up with the reported progress.
                os.flush();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onProgress(downloaded, body.contentLength());
                        
                    }
                });
            }
            // Make the saved file visible to the media store
            MediaScannerConnection.scanFile(context, new String[] { saveDir+fileName }, null, new MediaScannerConnection.OnScanCompletedListener(){
            
                @Override
                public void onScanCompleted(final String path, final Uri uri) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onFileSaved(path, uri);
                        }
                    });
                }
            });
            in.close();
            os.close();
        } catch (Exception e) {
            // Removes the partial file so that a failed write leaves nothing at the target path.
            new File(saveDir + fileName).delete();
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onFailed();
                }
            });
        }
    }
}
