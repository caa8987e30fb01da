/*
 * Stand-in for librtsp-player.so, the FFmpeg/OpenGL RTSP player behind com.welnorel.player.RtspPlayer.
 * It decodes and draws nothing. JnistartPlay() takes the URL given to JnisetPlayUrl
 * (rtsp://[user@]host[:port][/path], port 554 by default), connects to it over TCP on a thread of
 * its own (attached to the JVM; loopback addresses only, 5 s timeout), sends one
 * "OPTIONS <url> RTSP/1.0" request and calls the static startPlayCallback(0); after that it calls
 * onFrameReadyCallback() every 200 ms while the connection stays open. A missing/bad URL or a
 * failed connect calls startPlayCallback(-1) (and JnistartPlay returns -1 for a bad URL).
 * JnistopPlay() ends the session (no more callbacks from it) and then calls stopPlayCallback() on
 * the caller's thread, every time. A new JnistartPlay ends the previous session silently.
 * The socket's fd goes to the static CallBindSocketToWifiNetwork(int) before it connects.
 * Jniinit, JnisetViewLayoutParam and Jnirender do nothing.
 */
#define STUB_NAME "rtsp-player stub"
#include "jni_stub.h"

#define FRAME_INTERVAL_MS 200

static jmethodID m_frame, m_start, m_stop;
static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static char *g_url;

struct session {
    char url[2048];
    char host[256];
    int port;
    int fd;
    volatile int stop;
};
static struct session *g_session;

static void find_methods(JNIEnv *env) {
    m_frame = static_method(env, g_cls, "onFrameReadyCallback", "()V");
    m_start = static_method(env, g_cls, "startPlayCallback", "(I)V");
    m_stop = static_method(env, g_cls, "stopPlayCallback", "()V");
}

static void call_start(JNIEnv *env, int result) {
    if (g_cls == NULL || m_start == NULL)
        return;
    (*env)->CallStaticVoidMethod(env, g_cls, m_start, (jint) result);
    clear_exception(env);
}

/* rtsp://[user[:pass]@]host[:port][/...]; host may be [v6]. 0 on success. */
static int parse_url(const char *url, char *host, size_t hostcap, int *port) {
    if (url == NULL || strncasecmp(url, "rtsp://", 7) != 0)
        return -1;
    const char *p = url + 7;
    const char *end = p + strcspn(p, "/?#");
    const char *at = NULL;
    for (const char *q = p; q < end; q++)
        if (*q == '@')
            at = q;
    if (at != NULL)
        p = at + 1;
    const char *hs, *he, *colon = NULL;
    if (*p == '[') {
        hs = p + 1;
        he = memchr(hs, ']', (size_t) (end - hs));
        if (he == NULL)
            return -1;
        if (he + 1 < end && he[1] == ':')
            colon = he + 1;
    } else {
        hs = p;
        colon = memchr(p, ':', (size_t) (end - p));
        he = colon != NULL ? colon : end;
    }
    size_t hl = (size_t) (he - hs);
    if (hl == 0 || hl >= hostcap)
        return -1;
    memcpy(host, hs, hl);
    host[hl] = 0;
    *port = 554;
    if (colon != NULL) {
        char *e;
        long v = strtol(colon + 1, &e, 10);
        if (e == colon + 1 || e != end || v <= 0 || v > 65535)
            return -1;
        *port = (int) v;
    }
    return 0;
}

static int session_stopped(struct session *s) {
    pthread_mutex_lock(&g_mu);
    int v = s->stop;
    pthread_mutex_unlock(&g_mu);
    return v;
}

static int connect_session(JNIEnv *env, struct session *s) {
    struct sockaddr_storage addr;
    socklen_t alen = 0;
    if (resolve_loopback(s->host, s->port, SOCK_STREAM, &addr, &alen) != 0)
        return -1;
    int fd = socket(addr.ss_family, SOCK_STREAM | SOCK_CLOEXEC, 0);
    pthread_mutex_lock(&g_mu);
    s->fd = fd;
    pthread_mutex_unlock(&g_mu);
    if (fd < 0)
        return -1;
    call_bind(env, fd);
    return connect_timeout(fd, (struct sockaddr *) &addr, alen, CONNECT_TIMEOUT_MS, &s->stop);
}

static void *play_thread(void *arg) {
    struct session *s = (struct session *) arg;
    JNIEnv *env = attach_thread("rtsp-player");
    if (env == NULL)
        goto done;
    if (connect_session(env, s) != 0) {
        if (!session_stopped(s))
            call_start(env, -1);
        goto done;
    }
    char req[2200];
    int n = snprintf(req, sizeof req,
                     "OPTIONS %s RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: rtsp-player-stub\r\n\r\n", s->url);
    if (n > 0 && (size_t) n < sizeof req)
        send(s->fd, req, (size_t) n, MSG_NOSIGNAL);
    if (session_stopped(s))
        goto done;
    call_start(env, 0);

    long next_frame = now_ms();
    for (;;) {
        long wait = next_frame - now_ms();
        struct pollfd p = {s->fd, POLLIN, 0};
        int r = poll(&p, 1, wait > 0 ? (int) wait : 0);
        if (session_stopped(s))
            break;
        if (r < 0 && errno != EINTR)
            break;
        if (r > 0) {
            char junk[4096];
            ssize_t got = recv(s->fd, junk, sizeof junk, MSG_DONTWAIT);
            if (got == 0 || (got < 0 && errno != EAGAIN && errno != EWOULDBLOCK && errno != EINTR))
                break; /* server closed the stream: no more frames */
        }
        if (now_ms() >= next_frame) {
            if (m_frame != NULL) {
                (*env)->CallStaticVoidMethod(env, g_cls, m_frame);
                clear_exception(env);
            }
            next_frame = now_ms() + FRAME_INTERVAL_MS;
        }
    }

done:
    pthread_mutex_lock(&g_mu);
    if (g_session == s)
        g_session = NULL;
    int fd = s->fd;
    s->fd = -1;
    pthread_mutex_unlock(&g_mu);
    if (fd >= 0)
        close(fd);
    free(s);
    if (env != NULL)
        (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Caller holds g_mu. */
static void stop_session_locked(void) {
    struct session *s = g_session;
    if (s != NULL) {
        s->stop = 1;
        if (s->fd >= 0)
            shutdown(s->fd, SHUT_RDWR);
    }
    g_session = NULL;
}

JNIEXPORT void JNICALL Java_com_welnorel_player_RtspPlayer_Jniinit(JNIEnv *env, jclass cls) {
    init_class(env, cls);
}

JNIEXPORT void JNICALL Java_com_welnorel_player_RtspPlayer_JnisetViewLayoutParam(JNIEnv *env, jclass cls,
                                                                                 jint l, jint t, jint r, jint b) {
    (void) l;
    (void) t;
    (void) r;
    (void) b;
    init_class(env, cls);
}

JNIEXPORT void JNICALL Java_com_welnorel_player_RtspPlayer_Jnirender(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
}

JNIEXPORT void JNICALL Java_com_welnorel_player_RtspPlayer_JnisetPlayUrl(JNIEnv *env, jclass cls, jstring url) {
    init_class(env, cls);
    char *copy = NULL;
    if (url != NULL) {
        const char *u = (*env)->GetStringUTFChars(env, url, NULL);
        if (u != NULL) {
            copy = strdup(u);
            (*env)->ReleaseStringUTFChars(env, url, u);
        }
    }
    pthread_mutex_lock(&g_mu);
    free(g_url);
    g_url = copy;
    pthread_mutex_unlock(&g_mu);
}

JNIEXPORT jint JNICALL Java_com_welnorel_player_RtspPlayer_JnistartPlay(JNIEnv *env, jclass cls) {
    init_class(env, cls);
    struct session *s = calloc(1, sizeof *s);
    if (s == NULL) {
        call_start(env, -1);
        return -1;
    }
    s->fd = -1;
    pthread_mutex_lock(&g_mu);
    stop_session_locked();
    int ok = g_url != NULL && strlen(g_url) < sizeof s->url &&
             parse_url(g_url, s->host, sizeof s->host, &s->port) == 0;
    if (ok)
        snprintf(s->url, sizeof s->url, "%s", g_url);
    pthread_mutex_unlock(&g_mu);
    if (!ok) {
        free(s);
        call_start(env, -1);
        return -1;
    }

    pthread_mutex_lock(&g_mu);
    g_session = s;
    int rc = start_detached(play_thread, s);
    if (rc != 0)
        g_session = NULL;
    pthread_mutex_unlock(&g_mu);
    if (rc != 0) {
        free(s);
        call_start(env, -1);
        return -1;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_welnorel_player_RtspPlayer_JnistopPlay(JNIEnv *env, jclass cls) {
    init_class(env, cls);
    pthread_mutex_lock(&g_mu);
    stop_session_locked();
    pthread_mutex_unlock(&g_mu);
    if (m_stop != NULL) {
        (*env)->CallStaticVoidMethod(env, g_cls, m_stop);
        clear_exception(env);
    }
}
