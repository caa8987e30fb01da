// Stand-in for LibVLC's org.videolan.libvlc.MediaPlayer: a plain renderer that decodes nothing.
// play() reports Opening, then connects over TCP on a background thread to the media's RTSP host
// and port (554 when the URL names none) and reports Playing once connected, EncounteredError when
// it cannot connect. The connection stays open while playing; pause reports Paused, stop and
// release close it and report Stopped. Events come on the main looper, as LibVLC posts them.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;

        public final int type;

        Event(int type) {
            this.type = type;
        }

        /** Percent buffered, carried by Buffering events only; none is sent, so always 0 as in LibVLC. */
        public float getBuffering() {
            return 0f;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final int DEFAULT_RTSP_PORT = 554;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IVLCVout vout = new IVLCVout() {
        private SurfaceView view;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            view = videoSurfaceView;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
            view = null;
        }
    };

    private Uri uri;
    private EventListener listener;
    private volatile boolean playing;
    /** Open between play() and stop(); null when stopped. */
    private volatile Socket socket;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        uri = media.uri;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public synchronized void play() {
        if (socket != null) {
            if (!playing && socket.isConnected()) {
                playing = true;
                post(Event.Playing);
            }
            return;
        }
        final Socket s = new Socket();
        socket = s;
        post(Event.Opening);
        final Uri target = uri;
        new Thread("VLC-rtsp-connect") {
            @Override
            public void run() {
                try {
                    String host = target == null ? null : target.getHost();
                    if (host == null) {
                        throw new IOException("no host in " + target);
                    }
                    int port = target.getPort() == -1 ? DEFAULT_RTSP_PORT : target.getPort();
                    s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                } catch (IOException | RuntimeException e) {
                    synchronized (MediaPlayer.this) {
                        if (socket == s) {
                            socket = null;
                            post(Event.EncounteredError);
                        }
                    }
                    close(s);
                    return;
                }
                synchronized (MediaPlayer.this) {
                    if (socket == s) {
                        playing = true;
                        post(Event.Playing);
                    } else {
                        close(s);
                    }
                }
            }
        }.start();
    }

    public synchronized void pause() {
        if (playing) {
            playing = false;
            post(Event.Paused);
        }
    }

    public synchronized void stop() {
        Socket s = socket;
        if (s == null) {
            return;
        }
        socket = null;
        playing = false;
        close(s);
        post(Event.Stopped);
    }

    public void release() {
        // Only stops here, so a later play() connects again. In LibVLC a released MediaPlayer
        // cannot be used again.
        stop();
    }

    private void post(final int type) {
        final EventListener l = listener;
        if (l == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onEvent(new Event(type));
            }
        });
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
