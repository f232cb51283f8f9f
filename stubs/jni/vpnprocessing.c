/*
 * Stand-in for the native library "vpnprocessing" (the user-space packet engine of the tun device that
 * com.beldezo.antivirus.FireScanVpnService loads). It is not that engine: it has each JNI entry point the
 * service declares and, while started, reads IPv4 packets from the tun descriptor, fills a
 * com.beldezo.antivirus.vpnprocessing.Packet and asks the service's isAddressAllowed(Packet) about it.
 * It forwards nothing (no sockets, no DNS, no pcap, no SOCKS5): every packet read is dropped after the check.
 */
#include <jni.h>
#include <pthread.h>
#include <poll.h>
#include <unistd.h>
#include <errno.h>
#include <stdio.h>
#include <string.h>

#define MTU 1500

static JavaVM *jvm;
static jobject service;           /* global ref to the FireScanVpnService instance */
static jclass packet_class;       /* global ref, found on a Java thread (the app's class loader) */
static jmethodID packet_ctor, is_address_allowed;
static jfieldID f_daddr, f_allowed;

static pthread_t reader;
static int reader_running;
static volatile int stopping;
static int tun_fd = -1;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    return JNI_VERSION_1_6;
}

static void check_packet(JNIEnv *env, const unsigned char *buf, ssize_t len) {
    char daddr[16];
    jobject packet, allowed;
    jstring jd;

    if (len < 20 || (buf[0] >> 4) != 4) return;
    snprintf(daddr, sizeof daddr, "%u.%u.%u.%u", buf[16], buf[17], buf[18], buf[19]);

    packet = (*env)->NewObject(env, packet_class, packet_ctor);
    if (packet == NULL) { (*env)->ExceptionClear(env); return; }
    jd = (*env)->NewStringUTF(env, daddr);
    (*env)->SetObjectField(env, packet, f_daddr, jd);
    (*env)->SetBooleanField(env, packet, f_allowed, JNI_TRUE);

    allowed = (*env)->CallObjectMethod(env, service, is_address_allowed, packet);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    if (allowed != NULL) (*env)->DeleteLocalRef(env, allowed);
    (*env)->DeleteLocalRef(env, jd);
    (*env)->DeleteLocalRef(env, packet);
}

static void *read_tun(void *arg) {
    JNIEnv *env;
    unsigned char buf[MTU];
    struct pollfd pfd;

    if ((*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL) != JNI_OK) return NULL;
    pfd.fd = tun_fd;
    pfd.events = POLLIN;
    while (!stopping) {
        int r = poll(&pfd, 1, 100);
        if (r < 0 && errno == EINTR) continue;
        if (r < 0 || (pfd.revents & (POLLERR | POLLNVAL))) break;
        if (r == 0 || !(pfd.revents & (POLLIN | POLLHUP))) continue;
        ssize_t len = read(tun_fd, buf, sizeof buf);
        if (len < 0 && (errno == EINTR || errno == EAGAIN)) continue;
        if (len <= 0) break;
        /* a tun gives one packet a read; a pipe may give several: walk them by their total length */
        for (ssize_t off = 0, tot; off + 20 <= len; off += tot) {
            if ((buf[off] >> 4) == 4) tot = (buf[off + 2] << 8) | buf[off + 3];
            else if ((buf[off] >> 4) == 6 && off + 40 <= len) tot = 40 + ((buf[off + 4] << 8) | buf[off + 5]);
            else break;
            if (tot < 20 || off + tot > len) break;
            check_packet(env, buf + off, tot);
        }
    }
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

static void stop_reader(void) {
    if (!reader_running) return;
    stopping = 1;
    if (!pthread_equal(reader, pthread_self())) pthread_join(reader, NULL);
    else pthread_detach(reader);
    reader_running = 0;
}

JNIEXPORT void JNICALL
Java_com_beldezo_antivirus_FireScanVpnService_jni_1init(JNIEnv *env, jobject instance) {
    jclass cls;
    if (service != NULL) (*env)->DeleteGlobalRef(env, service);
    service = (*env)->NewGlobalRef(env, instance);
    if (packet_class == NULL) {
        cls = (*env)->FindClass(env, "com/beldezo/antivirus/vpnprocessing/Packet");
        if (cls == NULL) return;
        packet_class = (*env)->NewGlobalRef(env, cls);
        packet_ctor = (*env)->GetMethodID(env, packet_class, "<init>", "()V");
        f_daddr = (*env)->GetFieldID(env, packet_class, "daddr", "Ljava/lang/String;");
        f_allowed = (*env)->GetFieldID(env, packet_class, "allowed", "Z");
    }
    cls = (*env)->GetObjectClass(env, instance);
    is_address_allowed = (*env)->GetMethodID(env, cls, "isAddressAllowed",
            "(Lcom/beldezo/antivirus/vpnprocessing/Packet;)Lcom/beldezo/antivirus/vpnprocessing/Allowed;");
}

JNIEXPORT void JNICALL
Java_com_beldezo_antivirus_FireScanVpnService_jni_1start(JNIEnv *env, jobject instance, jint tun,
        jboolean fwd53, jint rcode, jint loglevel) {
    stop_reader();
    tun_fd = tun;
    stopping = 0;
    if (pthread_create(&reader, NULL, read_tun, NULL) == 0) reader_running = 1;
}

JNIEXPORT void JNICALL
Java_com_beldezo_antivirus_FireScanVpnService_jni_1stop(JNIEnv *env, jobject instance, jint tun,
        jboolean clear) {
    stop_reader();
    tun_fd = -1;
}

JNIEXPORT jint JNICALL
Java_com_beldezo_antivirus_FireScanVpnService_jni_1get_1mtu(JNIEnv *env, jobject instance) {
    return MTU;
}

JNIEXPORT jintArray JNICALL
Java_com_beldezo_antivirus_FireScanVpnService_jni_1get_1stats(JNIEnv *env, jobject instance) {
    return (*env)->NewIntArray(env, 5);
}

JNIEXPORT void JNICALL
Java_com_beldezo_antivirus_FireScanVpnService_jni_1pcap(JNIEnv *env, jclass type, jstring name,
        jint record_size, jint file_size) {
}

JNIEXPORT void JNICALL
Java_com_beldezo_antivirus_FireScanVpnService_jni_1socks5(JNIEnv *env, jobject instance, jstring addr,
        jint port, jstring username, jstring password) {
}

JNIEXPORT void JNICALL
Java_com_beldezo_antivirus_FireScanVpnService_jni_1done(JNIEnv *env, jobject instance) {
    stop_reader();
    if (service != NULL) {
        (*env)->DeleteGlobalRef(env, service);
        service = NULL;
    }
}
