/*
 * What the JNI stand-ins CarControl.c and rtsp-player.c share: the JVM and the Java class they call
 * back, static callback lookup, exception clearing, the socket-binding callback, detached threads
 * attached to the JVM, and loopback-only name resolution with a connect that times out. Each includes it first, after defining STUB_NAME
 * (its name in messages), and defines find_methods(), which looks up its other static callbacks.
 */
#ifndef JNI_STUB_H
#define JNI_STUB_H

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

static JavaVM *g_vm;
static jclass g_cls;
static jmethodID m_bind;
static pthread_mutex_t g_init_mu = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static jmethodID static_method(JNIEnv *env, jclass cls, const char *name, const char *sig) {
    jmethodID id = (*env)->GetStaticMethodID(env, cls, name, sig);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, STUB_NAME ": no static method %s%s\n", name, sig);
        return NULL;
    }
    return id;
}

static void find_methods(JNIEnv *env);

/* Native threads cannot FindClass an app class (wrong class loader), so keep the class the
 * first native call came from. */
static void init_class(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&g_init_mu);
    if (g_cls == NULL && cls != NULL) {
        if (g_vm == NULL)
            (*env)->GetJavaVM(env, &g_vm);
        g_cls = (jclass) (*env)->NewGlobalRef(env, cls);
        find_methods(env);
        m_bind = static_method(env, g_cls, "CallBindSocketToWifiNetwork", "(I)V");
    }
    pthread_mutex_unlock(&g_init_mu);
}

static void clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void call_bind(JNIEnv *env, int fd) {
    if (g_cls == NULL || m_bind == NULL)
        return;
    (*env)->CallStaticVoidMethod(env, g_cls, m_bind, (jint) fd);
    clear_exception(env);
}

/* Starts fn(arg) on a detached thread. 0 on success. */
static int start_detached(void *(*fn)(void *), void *arg) {
    pthread_attr_t attr;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    pthread_t t;
    int rc = pthread_create(&t, &attr, fn, arg);
    pthread_attr_destroy(&attr);
    return rc;
}

/* Attaches the calling thread to the JVM as a daemon; NULL when that fails. */
static JNIEnv *attach_thread(const char *name) {
    JNIEnv *env = NULL;
    JavaVMAttachArgs aa = {JNI_VERSION_1_6, (char *) name, NULL};
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, &aa) != JNI_OK)
        return NULL;
    return env;
}

static int is_loopback(const struct sockaddr *sa) {
    if (sa->sa_family == AF_INET) {
        const struct sockaddr_in *in = (const struct sockaddr_in *) sa;
        return (ntohl(in->sin_addr.s_addr) >> 24) == 127;
    }
    if (sa->sa_family == AF_INET6) {
        const struct sockaddr_in6 *in6 = (const struct sockaddr_in6 *) sa;
        if (IN6_IS_ADDR_LOOPBACK(&in6->sin6_addr))
            return 1;
        if (IN6_IS_ADDR_V4MAPPED(&in6->sin6_addr))
            return in6->sin6_addr.s6_addr[12] == 127;
    }
    return 0;
}

/* Resolves host:port to a loopback address only. 0 on success. */
static int resolve_loopback(const char *host, int port, int socktype,
                            struct sockaddr_storage *out, socklen_t *out_len) {
    struct addrinfo hints, *res = NULL, *ai;
    char service[16];
    if (host == NULL || *host == 0 || port <= 0 || port > 65535)
        return -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = socktype;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0)
        return -1;
    int rc = -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        if (is_loopback(ai->ai_addr) && ai->ai_addrlen <= sizeof *out) {
            memcpy(out, ai->ai_addr, ai->ai_addrlen);
            *out_len = ai->ai_addrlen;
            rc = 0;
            break;
        }
    }
    freeaddrinfo(res);
    if (rc != 0)
        fprintf(stderr, STUB_NAME ": refusing non-loopback address %s\n", host);
    return rc;
}

static long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

/* Non-blocking connect with a timeout, checked every 100 ms against *stop (may be NULL).
 * Leaves the socket blocking. 0 on success. */
static int connect_timeout(int fd, const struct sockaddr *sa, socklen_t len, int timeout_ms,
                           volatile int *stop) {
    int flags = fcntl(fd, F_GETFL, 0);
    fcntl(fd, F_SETFL, flags | O_NONBLOCK);
    int rc = connect(fd, sa, len);
    if (rc != 0 && errno != EINPROGRESS) {
        fcntl(fd, F_SETFL, flags);
        return -1;
    }
    if (rc != 0) {
        long deadline = now_ms() + timeout_ms;
        for (;;) {
            if (stop != NULL && *stop)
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

#endif
