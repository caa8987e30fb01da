/*
 * Stand-in for libCarControl.so, the dash camera link of cn.renlario.httpcontrolutil.CarControl.
 * The real library is an Android-only binary; this one speaks a small protocol of our own to the
 * camera stand-in (stubs/camera/camera/CameraStub.java) and only ever to a loopback address
 * (127.0.0.0/8 or ::1): any other address is refused before a socket is made.
 *
 * Heartbeat (StartHeart/StopHeart): a TCP connection to ip:port (the app passes 3333) made on a
 *   thread of its own, attached to the JVM. Connected -> CallJavaHeartBeatConnectOk(); first
 *   connect fails -> CallJavaHeartBeatConnectFail(); a live connection dropped by the peer or an
 *   error -> CallJavaHeartBeatDisconnect(); StopHeart closes it with no callback. Every line the
 *   camera sends is a JSON notification handed to CallJavaNotification(String). Every 2 s the
 *   phone side writes the line {"type":"heartbeat"} (the camera may ignore it).
 * Commands (SendCommand): one HTTP/1.1 request per command on a new connection to ip:port:
 *     GET /cmd?msg_id=<decimal>[&p1=<enc>][&p2=<enc>][&p3=<enc>] HTTP/1.1
 *     Host: <ip>:<port>
 *     Connection: close
 *   with each non-null param UTF-8 and percent-encoded (every byte but A-Z a-z 0-9 - _ . ~).
 *   The reply body (Content-Length, or up to EOF) goes into buf (at most size bytes; the rest is
 *   read and dropped), its copied length into len[0]. Returns 0 on HTTP 200; -1 bad arguments or
 *   a non-loopback/unresolvable address, -2 camera not reachable (connect failed or timed out),
 *   -3 send failed, -4 no/short/malformed reply or read timeout, -5 HTTP status other than 200.
 * Data (SetDataParam/SendData): SetDataParam(ip, port) keeps the target; SendData sends the
 *   string's UTF-8 bytes as one UDP datagram there and returns the bytes sent (-1 no target or
 *   bad address, -2 send failed).
 * Each socket's fd goes to the static Java CallBindSocketToWifiNetwork(int) before it connects.
 * Timeouts: connect 5 s, command reads 10 s per read, sends 5 s.
 */
#define STUB_NAME "CarControl stub"
#include "jni_stub.h"

#define READ_TIMEOUT_S 10
#define SEND_TIMEOUT_S 5
#define HEARTBEAT_INTERVAL_MS 2000
#define MAX_LINE (64 * 1024)

static jmethodID m_notify, m_ok, m_fail, m_disc;

static void find_methods(JNIEnv *env) {
    m_notify = static_method(env, g_cls, "CallJavaNotification", "(Ljava/lang/String;)V");
    m_ok = static_method(env, g_cls, "CallJavaHeartBeatConnectOk", "()V");
    m_fail = static_method(env, g_cls, "CallJavaHeartBeatConnectFail", "()V");
    m_disc = static_method(env, g_cls, "CallJavaHeartBeatDisconnect", "()V");
}

static void call_void(JNIEnv *env, jmethodID m) {
    if (g_cls == NULL || m == NULL)
        return;
    (*env)->CallStaticVoidMethod(env, g_cls, m);
    clear_exception(env);
}

/* java.lang.String -> malloc'd real UTF-8 (not JNI's modified UTF-8). NULL for null. */
static char *jstr_utf8(JNIEnv *env, jstring s, size_t *out_len) {
    if (s == NULL)
        return NULL;
    jclass str_cls = (*env)->GetObjectClass(env, s);
    jmethodID get_bytes = (*env)->GetMethodID(env, str_cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray arr = (jbyteArray) (*env)->CallObjectMethod(env, s, get_bytes, cs);
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, str_cls);
    if ((*env)->ExceptionCheck(env) || arr == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, arr);
    char *out = malloc((size_t) n + 1);
    if (out != NULL) {
        (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) out);
        out[n] = 0;
        if (out_len)
            *out_len = (size_t) n;
    }
    (*env)->DeleteLocalRef(env, arr);
    return out;
}

/* UTF-8 bytes -> java.lang.String via new String(byte[], "UTF-8"). */
static jstring utf8_jstr(JNIEnv *env, const char *p, size_t n) {
    jclass str_cls = (*env)->FindClass(env, "java/lang/String");
    if (str_cls == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jmethodID ctor = (*env)->GetMethodID(env, str_cls, "<init>", "([BLjava/lang/String;)V");
    jbyteArray arr = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize) n, (const jbyte *) p);
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jstring s = (jstring) (*env)->NewObject(env, str_cls, ctor, arr, cs);
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, str_cls);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return s;
}

static void set_timeouts(int fd, int recv_s, int send_s) {
    struct timeval tv;
    tv.tv_sec = recv_s;
    tv.tv_usec = 0;
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    tv.tv_sec = send_s;
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
}

static int send_all(int fd, const char *p, size_t n) {
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w < 0) {
            if (errno == EINTR)
                continue;
            return -1;
        }
        p += w;
        n -= (size_t) w;
    }
    return 0;
}

/* ------------------------------------------------------------------------------------------ */
/* Heartbeat */

struct heartbeat {
    char host[256];
    int port;
    int fd;
    volatile int stop;
};

static pthread_mutex_t g_hb_mu = PTHREAD_MUTEX_INITIALIZER;
static struct heartbeat *g_hb;

static int hb_stopped(struct heartbeat *h) {
    pthread_mutex_lock(&g_hb_mu);
    int s = h->stop;
    pthread_mutex_unlock(&g_hb_mu);
    return s;
}

static void hb_line(JNIEnv *env, const char *line, size_t n) {
    while (n > 0 && (line[n - 1] == '\r' || line[n - 1] == ' ' || line[n - 1] == '\t'))
        n--;
    while (n > 0 && (*line == ' ' || *line == '\t')) {
        line++;
        n--;
    }
    if (n == 0 || *line != '{' || m_notify == NULL)
        return;
    jstring s = utf8_jstr(env, line, n);
    if (s == NULL)
        return;
    (*env)->CallStaticVoidMethod(env, g_cls, m_notify, s);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, s);
}

static void *hb_thread(void *arg) {
    struct heartbeat *h = (struct heartbeat *) arg;
    JNIEnv *env = attach_thread("CarControl-heartbeat");
    if (env == NULL)
        goto done;

    struct sockaddr_storage addr;
    socklen_t alen = 0;
    int fd = -1;
    if (resolve_loopback(h->host, h->port, SOCK_STREAM, &addr, &alen) == 0)
        fd = socket(addr.ss_family, SOCK_STREAM | SOCK_CLOEXEC, 0);
    pthread_mutex_lock(&g_hb_mu);
    h->fd = fd;
    int stopped = h->stop;
    pthread_mutex_unlock(&g_hb_mu);
    if (stopped)
        goto done;
    if (fd < 0) {
        call_void(env, m_fail);
        goto done;
    }
    call_bind(env, fd);
    if (connect_timeout(fd, (struct sockaddr *) &addr, alen, CONNECT_TIMEOUT_MS, &h->stop) != 0) {
        if (!hb_stopped(h))
            call_void(env, m_fail);
        goto done;
    }
    if (hb_stopped(h))
        goto done;
    set_timeouts(fd, 0, SEND_TIMEOUT_S);
    call_void(env, m_ok);

    char *buf = malloc(MAX_LINE);
    size_t used = 0;
    long next_beat = now_ms() + HEARTBEAT_INTERVAL_MS;
    int lost = 0;
    while (buf != NULL) {
        struct pollfd p = {fd, POLLIN, 0};
        int n = poll(&p, 1, 200);
        if (hb_stopped(h))
            break;
        if (n < 0 && errno != EINTR) {
            lost = 1;
            break;
        }
        if (n > 0) {
            if (p.revents & (POLLERR | POLLNVAL)) {
                lost = 1;
                break;
            }
            if (used == MAX_LINE)
                used = 0; /* line too long: drop it */
            ssize_t r = recv(fd, buf + used, MAX_LINE - used, 0);
            if (r == 0 || (r < 0 && errno != EINTR && errno != EAGAIN && errno != EWOULDBLOCK)) {
                lost = 1;
                break;
            }
            if (r > 0) {
                used += (size_t) r;
                size_t start = 0;
                for (size_t i = 0; i < used; i++) {
                    if (buf[i] == '\n') {
                        hb_line(env, buf + start, i - start);
                        start = i + 1;
                    }
                }
                memmove(buf, buf + start, used - start);
                used -= start;
            }
        }
        if (now_ms() >= next_beat) {
            static const char beat[] = "{\"type\":\"heartbeat\"}\n";
            if (send_all(fd, beat, sizeof beat - 1) != 0) {
                lost = 1;
                break;
            }
            next_beat = now_ms() + HEARTBEAT_INTERVAL_MS;
        }
    }
    free(buf);
    if (lost && !hb_stopped(h))
        call_void(env, m_disc);

done:
    pthread_mutex_lock(&g_hb_mu);
    if (g_hb == h)
        g_hb = NULL;
    int cfd = h->fd;
    h->fd = -1;
    pthread_mutex_unlock(&g_hb_mu);
    if (cfd >= 0)
        close(cfd);
    free(h);
    if (env != NULL)
        (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Caller holds g_hb_mu. */
static void hb_stop_locked(void) {
    struct heartbeat *h = g_hb;
    if (h != NULL) {
        h->stop = 1;
        if (h->fd >= 0)
            shutdown(h->fd, SHUT_RDWR);
    }
    g_hb = NULL;
}

JNIEXPORT jint JNICALL
Java_cn_renlario_httpcontrolutil_CarControl_StartHeart(JNIEnv *env, jclass cls, jstring ip, jint port,
                                                       jstring ip_left, jstring ip_right) {
    (void) ip_left;
    (void) ip_right;
    init_class(env, cls);
    char *host = jstr_utf8(env, ip, NULL);
    if (host == NULL)
        return -1;
    struct heartbeat *h = calloc(1, sizeof *h);
    if (h == NULL) {
        free(host);
        return -1;
    }
    snprintf(h->host, sizeof h->host, "%s", host);
    free(host);
    h->port = port;
    h->fd = -1;

    pthread_mutex_lock(&g_hb_mu);
    hb_stop_locked(); /* a new heartbeat replaces any old one, silently */
    g_hb = h;
    int rc = start_detached(hb_thread, h);
    if (rc != 0) {
        g_hb = NULL;
        free(h);
    }
    pthread_mutex_unlock(&g_hb_mu);
    return rc == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_cn_renlario_httpcontrolutil_CarControl_StopHeart(JNIEnv *env, jclass cls) {
    init_class(env, cls);
    pthread_mutex_lock(&g_hb_mu);
    hb_stop_locked();
    pthread_mutex_unlock(&g_hb_mu);
    return 0;
}

/* ------------------------------------------------------------------------------------------ */
/* Commands */

struct sbuf {
    char *p;
    size_t n, cap;
};

static int sb_add(struct sbuf *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 256;
        while (b->n + n + 1 > cap)
            cap *= 2;
        char *p = realloc(b->p, cap);
        if (p == NULL)
            return -1;
        b->p = p;
        b->cap = cap;
    }
    memcpy(b->p + b->n, s, n);
    b->n += n;
    b->p[b->n] = 0;
    return 0;
}

static int sb_str(struct sbuf *b, const char *s) {
    return sb_add(b, s, strlen(s));
}

static int sb_enc(struct sbuf *b, const char *s, size_t n) {
    static const char hex[] = "0123456789ABCDEF";
    for (size_t i = 0; i < n; i++) {
        unsigned char c = (unsigned char) s[i];
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') ||
            c == '-' || c == '_' || c == '.' || c == '~') {
            if (sb_add(b, (const char *) &c, 1) != 0)
                return -1;
        } else {
            char e[3] = {'%', hex[c >> 4], hex[c & 15]};
            if (sb_add(b, e, 3) != 0)
                return -1;
        }
    }
    return 0;
}

static int add_param(JNIEnv *env, struct sbuf *b, const char *name, jstring v) {
    size_t n = 0;
    char *s = jstr_utf8(env, v, &n);
    if (s == NULL)
        return 0; /* null params are left out */
    int rc = sb_str(b, "&") | sb_str(b, name) | sb_str(b, "=") | sb_enc(b, s, n);
    free(s);
    return rc;
}

static ssize_t recv_some(int fd, char *p, size_t n) {
    for (;;) {
        ssize_t r = recv(fd, p, n, 0);
        if (r < 0 && errno == EINTR)
            continue;
        return r;
    }
}

JNIEXPORT jint JNICALL
Java_cn_renlario_httpcontrolutil_CarControl_SendCommand(JNIEnv *env, jclass cls, jstring ip, jint port,
                                                        jint msg_id, jstring p1, jstring p2, jstring p3,
                                                        jbyteArray buf, jint size, jintArray len) {
    init_class(env, cls);
    if (len != NULL && (*env)->GetArrayLength(env, len) > 0) {
        jint zero = 0;
        (*env)->SetIntArrayRegion(env, len, 0, 1, &zero);
    }
    if (buf == NULL)
        return -1;
    jsize cap = (*env)->GetArrayLength(env, buf);
    if (size > cap)
        size = cap;
    if (size < 0)
        size = 0;

    char *host = jstr_utf8(env, ip, NULL);
    struct sockaddr_storage addr;
    socklen_t alen = 0;
    if (host == NULL || resolve_loopback(host, port, SOCK_STREAM, &addr, &alen) != 0) {
        free(host);
        return -1;
    }

    struct sbuf req = {0};
    char tmp[320];
    snprintf(tmp, sizeof tmp, "GET /cmd?msg_id=%d", (int) msg_id);
    int bad = sb_str(&req, tmp);
    bad |= add_param(env, &req, "p1", p1);
    bad |= add_param(env, &req, "p2", p2);
    bad |= add_param(env, &req, "p3", p3);
    snprintf(tmp, sizeof tmp,
             " HTTP/1.1\r\nHost: %s:%d\r\nUser-Agent: CarControl-stub\r\nAccept: */*\r\n"
             "Connection: close\r\n\r\n",
             host, (int) port);
    bad |= sb_str(&req, tmp);
    free(host);
    if (bad) {
        free(req.p);
        return -1;
    }

    int fd = socket(addr.ss_family, SOCK_STREAM | SOCK_CLOEXEC, 0);
    if (fd < 0) {
        free(req.p);
        return -2;
    }
    call_bind(env, fd);
    if (connect_timeout(fd, (struct sockaddr *) &addr, alen, CONNECT_TIMEOUT_MS, NULL) != 0) {
        close(fd);
        free(req.p);
        return -2;
    }
    set_timeouts(fd, READ_TIMEOUT_S, SEND_TIMEOUT_S);
    int rc = send_all(fd, req.p, req.n);
    free(req.p);
    if (rc != 0) {
        close(fd);
        return -3;
    }

    /* Header */
    char head[16384];
    size_t hn = 0;
    char *body_start = NULL;
    while (body_start == NULL) {
        if (hn == sizeof head - 1) {
            close(fd);
            return -4;
        }
        ssize_t r = recv_some(fd, head + hn, sizeof head - 1 - hn);
        if (r <= 0) {
            close(fd);
            return -4;
        }
        hn += (size_t) r;
        head[hn] = 0;
        body_start = strstr(head, "\r\n\r\n");
    }
    *body_start = 0;
    body_start += 4;
    size_t pre = hn - (size_t) (body_start - head);

    int status = 0;
    if (sscanf(head, "HTTP/%*d.%*d %d", &status) != 1) {
        close(fd);
        return -4;
    }
    long content_length = -1;
    for (char *line = strstr(head, "\r\n"); line != NULL; line = strstr(line, "\r\n")) {
        line += 2;
        if (strncasecmp(line, "Content-Length:", 15) == 0)
            content_length = strtol(line + 15, NULL, 10);
    }

    char *out = malloc(size > 0 ? (size_t) size : 1);
    if (out == NULL) {
        close(fd);
        return -4;
    }
    size_t copied = 0;
    long total = 0;
    int truncated = 0;
    /* bytes already read past the header */
    {
        size_t take = pre;
        if (content_length >= 0 && (long) take > content_length)
            take = (size_t) content_length;
        size_t c = take < (size_t) size ? take : (size_t) size;
        memcpy(out, body_start, c);
        copied = c;
        total = (long) take;
    }
    char chunk[16384];
    while (content_length < 0 || total < content_length) {
        size_t want = sizeof chunk;
        if (content_length >= 0 && (long) want > content_length - total)
            want = (size_t) (content_length - total);
        ssize_t r = recv_some(fd, chunk, want);
        if (r == 0)
            break;
        if (r < 0) {
            truncated = 1;
            break;
        }
        if (copied < (size_t) size) {
            size_t c = (size_t) r;
            if (c > (size_t) size - copied)
                c = (size_t) size - copied;
            memcpy(out + copied, chunk, c);
            copied += c;
        }
        total += r;
    }
    close(fd);
    if (content_length >= 0 && total < content_length)
        truncated = 1;

    (*env)->SetByteArrayRegion(env, buf, 0, (jsize) copied, (const jbyte *) out);
    free(out);
    if (len != NULL && (*env)->GetArrayLength(env, len) > 0) {
        jint l = (jint) copied;
        (*env)->SetIntArrayRegion(env, len, 0, 1, &l);
    }
    if (truncated)
        return -4;
    return status == 200 ? 0 : -5;
}

/* ------------------------------------------------------------------------------------------ */
/* Data */

static pthread_mutex_t g_data_mu = PTHREAD_MUTEX_INITIALIZER;
static char g_data_host[256];
static int g_data_port = -1;

JNIEXPORT jint JNICALL
Java_cn_renlario_httpcontrolutil_CarControl_SetDataParam(JNIEnv *env, jclass cls, jstring str, jint len) {
    init_class(env, cls);
    char *host = jstr_utf8(env, str, NULL);
    pthread_mutex_lock(&g_data_mu);
    if (host != NULL)
        snprintf(g_data_host, sizeof g_data_host, "%s", host);
    else
        g_data_host[0] = 0;
    g_data_port = len;
    pthread_mutex_unlock(&g_data_mu);
    free(host);
    return 0;
}

JNIEXPORT jint JNICALL
Java_cn_renlario_httpcontrolutil_CarControl_SendData(JNIEnv *env, jclass cls, jstring str, jint len) {
    (void) len; /* Java passes the char count; the whole UTF-8 string is sent */
    init_class(env, cls);
    char host[256];
    int port;
    pthread_mutex_lock(&g_data_mu);
    snprintf(host, sizeof host, "%s", g_data_host);
    port = g_data_port;
    pthread_mutex_unlock(&g_data_mu);

    struct sockaddr_storage addr;
    socklen_t alen = 0;
    if (host[0] == 0 || resolve_loopback(host, port, SOCK_DGRAM, &addr, &alen) != 0)
        return -1;
    size_t n = 0;
    char *s = jstr_utf8(env, str, &n);
    if (s == NULL)
        return -1;
    int fd = socket(addr.ss_family, SOCK_DGRAM | SOCK_CLOEXEC, 0);
    if (fd < 0) {
        free(s);
        return -2;
    }
    call_bind(env, fd);
    ssize_t w = sendto(fd, s, n, MSG_NOSIGNAL, (struct sockaddr *) &addr, alen);
    close(fd);
    free(s);
    return w < 0 ? -2 : (jint) w;
}
