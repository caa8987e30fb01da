/*
 * Thread that uploads a firmware file to a URL as one multipart form part with OkHttp, blocking
 * inside run, so it is launched with start(). It reports start, progress after each chunk, and
 * then success or error to the listener, each call posted to the Activity's UI thread and skipped
 * when either of them is null. Success needs only an HTTP 200 status and a readable body; the
 * reply's content is logged, not checked. Progress is computed by the custom request body as the
 * fraction of bytes written so far.
 */
package cn.renlario.httpcontrolutil;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class HttpFirmwareUpload extends Thread {

    private static String TAG = HttpFirmwareUpload.class.getSimpleName();
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    private String upload_url = null;
    private String upload_key = null;
    private String local_path = null;
    /**
     * This is this class's own nested listener type, whose callbacks differ from the listener of
     * HttpFileUpload.
     */
    private HttpFileUploadListener listener = null;

    private Activity activity = null;

    public HttpFirmwareUpload(Activity activity, String uploadURL, String uploadKey, String localPath, HttpFileUploadListener lis)
    {
        this.activity = activity;
        this.upload_url = uploadURL;
        this.upload_key = uploadKey;
        this.local_path = localPath;
        this.listener   = lis;
    }

    public class HttpFileUploadResult
    {
        public int     rval      = -1;
        public String  video_url = null;
        public String  thumb_url = null;
        public String  md5 = null;
    }
    /**
     * The text is either the fixed "error:code!=200" or an exception message, which may be null.
     */
    private void guiError(final String error)
    {
        if(listener != null && activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        }
    }
    /**
     * Receives a fraction from 0 to 1, not a percentage.
     */
    private void guiOnProgress(final float progress)
    {
        if(listener != null && activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadProgress(progress);
                }
            });
        }
    }
    private void guiStart()
    {
        if(listener != null && activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        }
    }
    private void guiSuccess()
    {
        if(listener != null && activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    public static class HttpFileUploadEvent
    {
        public static final int HTTP_FILE_UPLOAD_FAIL    = 2;
    }

    /**
     * In normal use, onStart comes first, then onUploadProgress for each chunk, then exactly one
     * of onSuccess or onError.
     */
    public interface HttpFileUploadListener
    {
        void onUploadProgress(float progress);
        void onStart();
        void onSuccess();
        void onError(String error);
    }

    @Override
    public void run() {
        super.run();

        try {

            File file = new File(local_path);
            String filename = file.getName();

            guiStart();
            ProgressRequestBody requestBody = new ProgressRequestBody(MediaType.parse("application/octet-stream"), file);

            //创建Request
            RequestBody body= new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(upload_key, filename, requestBody)
                    .build();

            // The call that follows blocks this thread until the server replies.
            final Request request = new Request.Builder()
                    .url(upload_url)
                    .post(body)
                    .build();
            //upload okhttp sync
            Response response = mOkHttpClient.newCall(request).execute();
            //判断请求是否成功
            Log.d(TAG, "upload code:"+response.code());
            // Any status other than 200 is reported through onError.
            if (response == null || response.code() != 200) {
                if(response != null)
                    Log.d(TAG, "upload code:"+response.code());
                guiError("error:code!=200");
                return;
            }
            Log.d(TAG, "upload: ok");
            // The body must be read fully before success is reported; a failure while reading goes
            // to onError instead.
            final String res = response.body().string();
            Log.d(TAG, "response:"+res);

            // Reported regardless of what the body says.
            guiSuccess();
        } catch (Exception e) {
            Log.e(TAG, "error: "+e.getMessage());
            // Any exception from building, sending or reading the request ends here.
            guiError(e.getMessage());
        }

    }

    private class ProgressRequestBody extends RequestBody
    {
        private MediaType mediaType = null;
        private File file = null;
        private BufferedSink bufferedSink ;
        private RequestBody requestBody;


        public ProgressRequestBody(MediaType mediaType, File file)
        {
            this.mediaType = mediaType;
            this.file = file;
        }

        private Sink sink(BufferedSink sink) {
            return new ForwardingSink(sink) {

                //当前写入字节数
                long bytesWritten = 0L;
                //总字节长度
                long contentLength = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    if (contentLength == 0) {
                        //获得contentLength的值，后续不再调用
                        contentLength = contentLength();
                    }
                    //增加当前写入的字节数
                    bytesWritten += byteCount;
                    float progress = (float) bytesWritten / contentLength;
                    Log.e(TAG, "writeBytes4: "+bytesWritten+",progress:"+(100*bytesWritten)/contentLength);
                    guiOnProgress((int) (progress*100));
                }
            };

        };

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
            // Reads the file by hand instead of with writeAll so that progress can be reported
            // after each chunk.
            Source source = null;
            source = Okio.source(file);
            // sink.write(buf, read) moves the bytes out of buf, leaving it empty for the next
            // read.
            Buffer buf = new Buffer();

            long read;
            long writeBytesSum = 0;
            // For a zero-length file the first read returns -1, so the loop never runs and never
            // divides by zero.
            long total = contentLength();
            // Example for a 20000-byte file: chunks of 8192, 8192 and 3616 bytes give progress
            // 0.4096, 0.8192 and 1.0, logged as 40, 81 and 100.
            while ((read = source.read(buf, 8192)) != -1) {

                sink.write(buf, read);

                writeBytesSum += read;
                Log.e(TAG, "writeBytes4: "+writeBytesSum+",progress:"+(100*writeBytesSum)/total);
                // Posts one UI-thread runnable per chunk of up to 8192 bytes.
                guiOnProgress((float) writeBytesSum / total);
            }
        }
    }
}
