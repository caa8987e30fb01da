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
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <errno.h>
#include <unistd.h>
#include <fcntl.h>
#include <poll.h>
#include <time.h>
#include <netdb.h>
#include <sys/types.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define CONNECT_TIMEOUT_MS 5000
#define FRAME_INTERVAL_MS 200

static JavaVM *g_vm;
static jclass g_cls;
static jmethodID m_frame, m_start, m_stop, m_bind;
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

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static jmethodID static_method(JNIEnv *env, jclass cls, const char *name, const char *sig) {
    jmethodID id = (*env)->GetStaticMethodID(env, cls, name, sig);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "rtsp-player stub: no static method %s%s\n", name, sig);
        return NULL;
    }
    return id;
}

static void init_class(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&g_mu);
    if (g_cls == NULL && cls != NULL) {
        if (g_vm == NULL)
            (*env)->GetJavaVM(env, &g_vm);
        g_cls = (jclass) (*env)->NewGlobalRef(env, cls);
        m_frame = static_method(env, g_cls, "onFrameReadyCallback", "()V");
        m_start = static_method(env, g_cls, "startPlayCallback", "(I)V");
        m_stop = static_method(env, g_cls, "stopPlayCallback", "()V");
        m_bind = static_method(env, g_cls, "CallBindSocketToWifiNetwork", "(I)V");
    }
    pthread_mutex_unlock(&g_mu);
}

static void clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void call_start(JNIEnv *env, int result) {
    if (g_cls == NULL || m_start == NULL)
        return;
    (*env)->CallStaticVoidMethod(env, g_cls, m_start, (jint) result);
    clear_exception(env);
}

static int is_loopback(const struct sockaddr *sa) {
    if (sa->sa_family == AF_INET)
        return (ntohl(((const struct sockaddr_in *) sa)->sin_addr.s_addr) >> 24) == 127;
    if (sa->sa_family == AF_INET6) {
        const struct in6_addr *a = &((const struct sockaddr_in6 *) sa)->sin6_addr;
        return IN6_IS_ADDR_LOOPBACK(a) || (IN6_IS_ADDR_V4MAPPED(a) && a->s6_addr[12] == 127);
    }
    return 0;
}

static long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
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
    struct addrinfo hints, *res = NULL, *ai;
    char service[16];
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", s->port);
    if (getaddrinfo(s->host, service, &hints, &res) != 0)
        return -1;
    for (ai = res; ai != NULL; ai = ai->ai_next)
        if (is_loopback(ai->ai_addr))
            break;
    if (ai == NULL) {
        fprintf(stderr, "rtsp-player stub: refusing non-loopback address %s\n", s->host);
        freeaddrinfo(res);
        return -1;
    }
    int fd = socket(ai->ai_family, SOCK_STREAM | SOCK_CLOEXEC, 0);
    pthread_mutex_lock(&g_mu);
    s->fd = fd;
    pthread_mutex_unlock(&g_mu);
    if (fd < 0) {
        freeaddrinfo(res);
        return -1;
    }
    if (m_bind != NULL) {
        (*env)->CallStaticVoidMethod(env, g_cls, m_bind, (jint) fd);
        clear_exception(env);
    }
    int flags = fcntl(fd, F_GETFL, 0);
    fcntl(fd, F_SETFL, flags | O_NONBLOCK);
    int rc = connect(fd, ai->ai_addr, ai->ai_addrlen);
    freeaddrinfo(res);
    if (rc != 0 && errno != EINPROGRESS)
        return -1;
    if (rc != 0) {
        long deadline = now_ms() + CONNECT_TIMEOUT_MS;
        for (;;) {
            if (s->stop)
                return -1;
            long left = deadline - now_ms();
            if (left <= 0)
                return -1;
            struct pollfd p = {fd, POLLOUT, 0};
            int n = poll(&p, 1, left < 100 ? (int) left : 100);
            if (n < 0 && errno != EINTR)
                return -1;
            if (n > 0) {
                int err = 0;
                socklen_t el = sizeof err;
                if (getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &el) != 0 || err != 0)
                    return -1;
                break;
            }
        }
    }
    fcntl(fd, F_SETFL, flags);
    return 0;
}

static void *play_thread(void *arg) {
    struct session *s = (struct session *) arg;
    JNIEnv *env = NULL;
    JavaVMAttachArgs aa = {JNI_VERSION_1_6, "rtsp-player", NULL};
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, &aa) != JNI_OK) {
        env = NULL;
        goto done;
    }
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
    pthread_attr_t attr;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    pthread_t t;
    int rc = pthread_create(&t, &attr, play_thread, s);
    pthread_attr_destroy(&attr);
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
