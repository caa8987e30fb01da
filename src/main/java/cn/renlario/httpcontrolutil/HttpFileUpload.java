/*
 * Thread that uploads one local file to a URL as a multipart form part with OkHttp, blocking
 * inside run, so it must be launched with start(). It first hashes the file, posts a START event,
 * sends the request and then reads the JSON reply. Success is reported only when the server's md5
 * matches the local hash; any non-200 status, bad reply or exception gives FAIL. Every event is
 * posted to the listener on the Activity's UI thread, and nothing is delivered when either of them
 * is null.
 */
package cn.renlario.httpcontrolutil;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.renlario.aonicardv.util.FileHasher;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

public class HttpFileUpload extends Thread {

    private static String TAG = HttpFileUpload.class.getSimpleName();
    /**
     * Each instance builds its own client with default timeouts.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    private String upload_url = null;
    private String upload_key = null;
    private String local_path = null;
    private HttpFileUploadListener listener = null;

    private Activity activity = null;

    /**
     * Set in run before the request is sent and read in fileUploadOkHandler to check the server's
     * reply.
     */
    private String localMd5;

    /**
     * Without a listener no event reaches the caller, because guiOnEvent needs both a listener and
     * an activity.
     */
    public HttpFileUpload(Activity activity, String uploadURL, String uploadKey, String localPath)
    {
        this.activity   = activity;
        this.upload_url = uploadURL;
        this.upload_key = uploadKey;
        this.local_path = localPath;
    }

    public HttpFileUpload(Activity activity, String uploadURL, String uploadKey, String localPath,HttpFileUploadListener lis)
    {
        this.activity = activity;
        this.upload_url = uploadURL;
        this.upload_key = uploadKey;
        this.local_path = localPath;
        this.listener   = lis;
    }

    private void fileUploadOkHandler(Response response,HttpFileUploadListener lis)
    {
        if(lis == null)
        {
            return;
        }

        try
        {
            HttpFileUploadResult upload_result = new HttpFileUploadResult();

            // Reads the whole body; a body that is not a JSON object throws and is reported as
            // FAIL by the catch below.
            JSONObject obj = new JSONObject(response.body().string());
            Log.w(TAG, "onResponse: ----obj:"+obj);
            // Fields missing from the reply keep their defaults: rval -1 and the strings null.
            if(obj.has("rval"))
                upload_result.rval = obj.getInt("rval");
            if(obj.has("path"))
                upload_result.video_url = obj.getString("path");
            if(obj.has("thumb"))
                upload_result.thumb_url = obj.getString("thumb");
            if(obj.has("md5"))
                upload_result.md5 = obj.getString("md5");

            // Both hashes must be non-empty and equal ignoring case, e.g. "A1B2" matches "a1b2".
            // rval is not checked, and a 200 reply without md5 still fails.
            if(!TextUtils.isEmpty(localMd5)&&!TextUtils.isEmpty(upload_result.md5) && localMd5.equalsIgnoreCase(upload_result.md5)) {
                guiOnEvent(HttpFileUploadEvent.HTTP_FILE_UPLOAD_SUCCESS, upload_result);
            }else {
                guiOnEvent(HttpFileUploadEvent.HTTP_FILE_UPLOAD_FAIL, null);
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "onResponse: "+e.getMessage());
            guiOnEvent(HttpFileUploadEvent.HTTP_FILE_UPLOAD_FAIL, null);
        }
    }

    public class HttpFileUploadResult
    {
        public int     rval      = -1;
        public String  video_url = null;
        public String  thumb_url = null;
        public String  md5 = null;
    }

    /**
     * result is null for START and FAIL; only SUCCESS carries a filled result.
     */
    private void guiOnEvent(final int eventCode,final HttpFileUploadResult result)
    {
        if(listener != null && activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.OnEvent(eventCode,result);
                }
            });
        }
    }

    private void guiOnProgress(final int progress)
    {
        if(listener != null && activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.OnUploadProgress(progress);
                }
            });
        }
    }

    /**
     * Codes passed as eventCode to OnEvent.
     */
    public static class HttpFileUploadEvent
    {
        public static final int HTTP_FILE_UPLOAD_START   = 0;
        public static final int HTTP_FILE_UPLOAD_SUCCESS = 1;
        public static final int HTTP_FILE_UPLOAD_FAIL    = 2;
    }

    public interface HttpFileUploadListener
    {
        void OnUploadProgress(int progress);
        void OnEvent(int eventCode,HttpFileUploadResult result);
    }

    @Override
    public void run() {
        // The thread was not given a Runnable, so the base Thread.run does nothing here.
        super.run();

        try {
            // The file is read once for the hash and again during the upload; a missing or
            // unreadable file throws here, and FAIL arrives without START.
            localMd5=FileHasher.fileMd5(new File(local_path));
            File file = new File(local_path);
            String filename = file.getName();

            // Posted only after hashing has succeeded.
            guiOnEvent(HttpFileUploadEvent.HTTP_FILE_UPLOAD_START, null);

            // Streams the file as raw bytes; this body reports no progress.
            ProgressRequestBody requestBody = new ProgressRequestBody(MediaType.parse("application/octet-stream"), file);

            //创建Request
            RequestBody body= new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(upload_key, filename, requestBody)
                    .build();

            // execute() blocks the calling thread until the reply arrives, which on Android's main
            // thread raises NetworkOnMainThreadException.
            final Request request = new Request.Builder()
                    .url(upload_url)
                    .post(body)
                    .build();
            //upload okhttp sync
            Response response = mOkHttpClient.newCall(request).execute();
            //判断请求是否成功
            Log.d(TAG, "upload code:"+response.code());
            // Only 200 counts as accepted; other 2xx codes such as 201 or 204 are reported as
            // FAIL.
            if (response == null || response.code() != 200) {
                if(response != null)
                    Log.d(TAG, "upload code:"+response.code());
                guiOnEvent(HttpFileUploadEvent.HTTP_FILE_UPLOAD_FAIL, null);
                return;
            }
            Log.d(TAG, "upload: ok");
            // Passes the stored listener; fileUploadOkHandler returns without reading the body
            // when it is null.
            fileUploadOkHandler(response,listener);
        } catch (Exception e) {
            // File, network and hashing errors all end here as a single FAIL event.
            Log.e(TAG, "upload: "+e.getMessage());
            guiOnEvent(HttpFileUploadEvent.HTTP_FILE_UPLOAD_FAIL, null);
        }

    }

    /**
     * contentLength comes from file.length(), so the multipart part is sent with a known size.
     */
    private class ProgressRequestBody extends RequestBody
    {
        private MediaType mediaType = null;
        private File file = null;


        public ProgressRequestBody(MediaType mediaType, File file)
        {
            this.mediaType = mediaType;
            this.file = file;
        }

        @Override
        public long contentLength() throws IOException
        {
            return file.length();
        }

        @Nullable
        @Override
        public MediaType contentType()
        {
            return mediaType;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {

            // try-with-resources closes the file source even if writing to the network fails.
            try (Source source = Okio.source(file)) {
                sink.writeAll(source);
            }
        }
    }
}
