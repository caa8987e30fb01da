// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (no registry here serves
// ijkplayer; the real one is native code): a plain player that decodes nothing. prepareAsync opens
// the source on a background thread (an http(s) URL through HttpURLConnection, bound to the
// network given to setNetwork if any, or a file path / file: URI) and reads its first bytes;
// prepared is reported when that works, error (-10000, as ijkplayer reports a source it cannot
// open) when it does not. The duration is the MP4 header's (mvhd) when the first HEAD_BYTES hold
// it, otherwise the source's length at a nominal bitrate of NOMINAL_BYTES_PER_SECOND (8 Mbit/s, a
// dash camera's usual rate); 0 when neither is known.
// The position is the time played (android.os.SystemClock.uptimeMillis) since start, resume or
// seek; completion fires when it reaches the duration. Callbacks come on the main looper, as the
// real player posts them. No video is drawn, so the video size stays 0.
package tv.danmaku.ijk.media.player;

import android.net.Network;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** 8 Mbit/s. */
    private static final long NOMINAL_BYTES_PER_SECOND = 1000000L;
    /** How much of the source is read when it is opened. */
    private static final int HEAD_BYTES = 65536;
    /** ijkplayer's own error code for a source it cannot open or read. */
    private static final int MEDIA_ERROR_IJK_PLAYER = -10000;

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4,
            PAUSED = 5, COMPLETED = 6, STOPPED = 7, ERROR = 8, END = 9;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            onReachedEnd();
        }
    };

    private volatile int state = IDLE;
    /** Bumped by stop and release, so a preparation still running reports nothing. */
    private volatile int generation;
    private String path;
    private Network network;
    private boolean looping;
    private boolean renderingStarted;
    private long duration;
    /** Position at the last start, pause or seek. */
    private long basePosition;
    /** uptimeMillis at the last start or seek while playing. */
    private long startedAt;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    /** Accepted and ignored: there is no decoder to tune. */
    public void setOption(int category, String name, long value) {
    }

    /** Accepted and ignored: there is no decoder to tune. */
    public void setOption(int category, String name, String value) {
    }

    public void setLogEnabled(boolean enable) {
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** The network that http sources are opened on; null means the default network. */
    public void setNetwork(Network network) {
        this.network = network;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (state != IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("empty path");
        }
        this.path = path;
        state = INITIALIZED;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (state != INITIALIZED && state != STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = PREPARING;
        final int gen = generation;
        final String source = path;
        new Thread("IjkMediaPlayer-prepare") {
            @Override
            public void run() {
                Long openedDuration;
                try {
                    openedDuration = openSource(source);
                } catch (IOException | RuntimeException e) {
                    openedDuration = null;
                }
                final Long result = openedDuration;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation || state != PREPARING) {
                            return;
                        }
                        if (result == null) {
                            state = ERROR;
                            if (onErrorListener == null
                                    || !onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_IJK_PLAYER, 0)) {
                                if (onCompletionListener != null) {
                                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                                }
                            }
                            return;
                        }
                        duration = result;
                        basePosition = 0;
                        state = PREPARED;
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(IjkMediaPlayer.this);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Opens the source and reads its first bytes. Returns its duration in ms, 0 if unknown.
     */
    private long openSource(String source) throws IOException {
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        InputStream in;
        long length;
        HttpURLConnection connection = null;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            URL url = new URL(source);
            connection = (HttpURLConnection) (network != null ? network.openConnection(url) : url.openConnection());
            // These timeouts are fixed at five seconds because setOption drops any timeout option
            // the app sets, which ijkplayer would pass to FFmpeg for the connection.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + source);
            }
            length = connection.getContentLengthLong();
            in = connection.getInputStream();
        } else if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            File file = new File(scheme == null ? source : uri.getPath());
            in = new FileInputStream(file);
            length = file.length();
        } else {
            throw new IOException("unsupported protocol: " + source);
        }
        byte[] head = new byte[HEAD_BYTES];
        int n = 0;
        try {
            for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; ) {
                n += r;
            }
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Any non-empty bytes count as a playable source here, whereas ijkplayer fails to prepare
        // data it cannot demux.
        if (n == 0) {
            throw new IOException("empty source: " + source);
        }
        long headerDuration = mp4Duration(head, n);
        if (headerDuration >= 0) {
            return headerDuration;
        }
        // ijkplayer reads the duration from the container, but this stub falls back to a size
        // estimate: an 80,000,000-byte source gives 80,000,000 * 1000 / 1,000,000 = 80,000 ms.
        return length > 0 ? length * 1000L / NOMINAL_BYTES_PER_SECOND : 0;
    }

    /**
     * The duration in ms from the mvhd box inside moov, or -1 if the bytes do not hold one.
     */
    private static long mp4Duration(byte[] b, int n) {
        int i = 0;
        while (i + 8 <= n) {
            long size = uint(b, i, 4);
            String type = new String(b, i + 4, 4, StandardCharsets.US_ASCII);
            if (type.equals("moov")) {
                i += 8;
                continue;
            }
            if (type.equals("mvhd")) {
                boolean v1 = b[i + 8] == 1;
                if (i + (v1 ? 40 : 28) > n) {
                    return -1;
                }
                long timescale = uint(b, i + (v1 ? 28 : 20), 4);
                long units = uint(b, i + (v1 ? 32 : 24), v1 ? 8 : 4);
                return timescale > 0 ? units * 1000L / timescale : -1;
            }
            // Only top-level boxes and moov's children within the first HEAD_BYTES are walked, so
            // a moov placed after a large mdat yields -1 and the size estimate is used; ijkplayer
            // would still find the real duration.
            if (size < 8 || size > n - i) {
                return -1;
            }
            i += (int) size;
        }
        return -1;
    }

    private static long uint(byte[] b, int offset, int count) {
        long value = 0;
        for (int k = 0; k < count; k++) {
            value = (value << 8) | (b[offset + k] & 0xFF);
        }
        return value;
    }

    @Override
    public void start() throws IllegalStateException {
        if (state == COMPLETED) {
            basePosition = 0;
        } else if (state != PREPARED && state != PAUSED && state != STARTED) {
            return;
        }
        if (state != STARTED) {
            state = STARTED;
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        // This is posted on the first start even though no frame exists, while ijkplayer sends it
        // only once the first video frame is rendered.
        if (!renderingStarted) {
            renderingStarted = true;
            postInfo(MEDIA_INFO_VIDEO_RENDERING_START);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (state == STARTED) {
            basePosition = getCurrentPosition();
            state = PAUSED;
            handler.removeCallbacks(completionTask);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (state == END) {
            return;
        }
        if (state == STARTED) {
            basePosition = getCurrentPosition();
        }
        generation++;
        state = STOPPED;
        handler.removeCallbacks(completionTask);
    }

    @Override
    public void release() {
        generation++;
        state = END;
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onCompletionListener = null;
        onSeekCompleteListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public boolean isPlaying() {
        return state == STARTED;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (state != PREPARED && state != STARTED && state != PAUSED && state != COMPLETED) {
            return;
        }
        basePosition = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (state == COMPLETED) {
            state = PAUSED;
        }
        if (state == STARTED) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        long position = basePosition;
        if (state == STARTED) {
            position += SystemClock.uptimeMillis() - startedAt;
        }
        return duration > 0 ? Math.min(position, duration) : position;
    }

    @Override
    public long getDuration() {
        return state == IDLE || state == INITIALIZED || state == PREPARING || state == ERROR ? 0 : duration;
    }

    /**
     * Ignored here, since nothing is heard; ijkplayer applies the volumes to its audio output.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        if (duration > 0) {
            handler.postDelayed(completionTask, Math.max(0, duration - basePosition));
        }
    }

    private void onReachedEnd() {
        if (state != STARTED) {
            return;
        }
        if (looping) {
            basePosition = 0;
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
            return;
        }
        basePosition = duration;
        state = COMPLETED;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    private void postInfo(final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(IjkMediaPlayer.this, what, 0);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /** Nothing is streamed into a buffer, so no buffering updates are reported. */
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
