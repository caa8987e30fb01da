/*
 * Uploads one file to a device over a raw socket, writing a hand-built HTTP POST header, then the
 * file bytes, then a closing boundary line. The boundary, tail and request path depend on
 * CarControl.DeviceInfo.chip: "LT" chooses one boundary and tail form, "MSTAR" posts to path
 * unchanged, and any other chip has the file's uppercase MD5 appended to path. Progress and
 * completion are posted to a Handler made in the constructor, so they arrive on the constructing
 * thread, while errors are delivered directly on the upload thread. No server response is read.
 */
package cn.renlario.aonicardv.upload;

import android.os.Handler;
import android.util.Log;

import cn.renlario.aonicardv.util.FileHasher;
import cn.renlario.aonicardv.util.Logger;
import cn.renlario.httpcontrolutil.CarControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

public class UploadThread extends Thread {

    private File file = null;
    private String host = null;
    private int port = -1;
    private String path = null;
    private String boundary = null;
    private String tail = null;
    /**
     * Checked between chunks; once false the copy loop ends and neither the tail nor completion is
     * sent.
     */
    private boolean running = true;
    private UploadListener listener;
    private Handler handler;

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * @param host server host/ip
     * @param port server port
     * @param path upload path on server
     * @param file file to upload
     */
    public UploadThread(String host, int port, String path, File file) {
        this.file = file;
        this.host = host;
        this.port = port;
        this.path = path;
        // For LT the tail is the bare boundary string between CRLFs; for other chips it is the
        // multipart closing form "--" + boundary + "--".
        if (CarControl.DeviceInfo.chip.equals("LT")) {
            this.boundary = "--Boundary------------V2ymHFg03ehbqgZCaKO6jy";
            this.tail = "\r\n" + boundary + "\r\n";
        } else {
            this.boundary = "---------AAAABBBBCCCCFFFFHHHH---------";
            this.tail = "\r\n--" + boundary + "--" + "\r\n";
        }
        // The constructor must run on a thread with a Looper, because this Handler binds to it and
        // every progress and completion callback is posted through it.
        handler = new Handler();
    }

    public void run() {
        // Kept in a local so the progress Runnables below can capture it.
        File file = this.file;
        if (file == null) {
            Log.e("CustomFileUpload", "file is null");
            return;
        }
        // Missing or empty files end the thread silently, without notifying the listener.
        if (!file.exists() || this.file.length() <= 0) {
            Log.e("CustomFileUpload", "invalid file");
            return;
        }
        String boundary = this.boundary;
        String header;
        // MSTAR takes the path as-is; other chips expect the file's MD5 appended to it
        if (CarControl.DeviceInfo.chip.equals("MSTAR")) {
            header = String.format(Locale.getDefault(),
                    "POST %s HTTP/1.1\r\nAccept: */*\r\nHost: %s:%d\r" +
                            "\nAccept-Language: zh-CN\r\nConnection: Keep-Alive\r\nContent-Type: %s; boundary=%s\r" +
                            "\nContent-Length: %d\r\n\r\n",
                    path, host, port, "multipart/form-data", boundary, this.file.length() + tail.length());
        } else {
            header = String.format(Locale.getDefault(),
                    "POST %s HTTP/1.1\r\nAccept: */*\r\nHost: %s:%d\r" +
                            "\nAccept-Language: zh-CN\r\nConnection: Keep-Alive\r\nContent-Type: %s; boundary=%s\r" +
                            "\nContent-Length: %d\r\n\r\n",
                    path + FileHasher.fileMd5(file).toUpperCase(), host, port, "multipart/form-data", boundary, this.file.length() + tail.length());
        }
        Logger.logError("------","-------------header---------:"+header);

        OutputStream os = null;
        Socket socket = null;
        FileInputStream fis = null;
        try {
            Log.w("CustomFileUpload", "header: " + header);
            // The header goes out first, and the raw file data follows it directly with no
            // multipart part headers in between.
            socket = new Socket(this.host, this.port);
            os = socket.getOutputStream();
            os.write(header.getBytes("utf-8"));

            byte[] buffer = new byte[32 * 1024];
            fis = new FileInputStream(this.file);
            if (this.file.length() > 0) {
                int n = 0;
                int count = 0;
                // Reads up to 32 KB per pass and stops at end of file or when running turns false;
                // with full reads, a 71680-byte file posts progress of 32768, 65536 and 71680.
                while ((n = fis.read(buffer, 0, buffer.length)) > 0 && this.running) {
                    os.write(buffer, 0, n);
                    count += n;
                    // Final copy so that each Runnable reports the count at the time it was
                    // posted.
                    final int progress = count;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onProgress(progress, file.length());
                        }
                    });
                }
                // Completion is posted as soon as the tail is written and before the flush,
                // without waiting for any reply from the server.
                if (this.running) {
                    os.write(tail.getBytes("utf-8"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onUploadComplete();
                        }
                    });
                    os.flush();
                }
            }
        } catch (final Exception e) {
            // Runs directly on this worker thread, not through handler, so the listener must cope
            // with being called off the main thread.
            if (listener != null)
                listener.onError(e);
            Log.w("CustomFileUpload", "CustomFileUpload: " + e.getMessage());
        } finally {
            try {
                if (fis != null) fis.close();
                if (os != null) os.close();
                if (socket != null) socket.close();
            } catch (Exception e) {
                Log.e("CustomFileUpload", e.getMessage());
            }
        }
    }
}
