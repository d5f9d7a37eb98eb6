/*
 * Stand-in for the app's native speed-test library ("libsuite"), which is neither in the tree nor
 * served. It speaks no test protocol: the command loop is created, runs until it is shut down and
 * is shut down; every V3 suite reports a failure through its ProgressListener when asked to start a
 * stage, so the engine falls back to its own Java (V2) path.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    pthread_mutex_t lock;
    pthread_cond_t stopped;
    int shutdown;
} command_loop;

typedef struct {
    jobject listener;
} suite;

static jlong get_peer(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID get = (*env)->GetMethodID(env, cls, "getNativeInstance", "()J");
    return (*env)->CallLongMethod(env, self, get);
}

static void set_peer(JNIEnv *env, jobject self, void *peer) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID set = (*env)->GetMethodID(env, cls, "setNativeInstance", "(J)J");
    (*env)->CallLongMethod(env, self, set, (jlong) (intptr_t) peer);
}

JNIEXPORT void JNICALL
Java_com_dranenor_speedtest_v3suite_JniCommandLoop_initializeNative(JNIEnv *env, jobject self) {
    command_loop *loop = calloc(1, sizeof(command_loop));
    pthread_mutex_init(&loop->lock, NULL);
    pthread_cond_init(&loop->stopped, NULL);
    set_peer(env, self, loop);
}

JNIEXPORT void JNICALL
Java_com_dranenor_speedtest_v3suite_JniCommandLoop_runNative(JNIEnv *env, jobject self) {
    command_loop *loop = (command_loop *) (intptr_t) get_peer(env, self);
    pthread_mutex_lock(&loop->lock);
    while (!loop->shutdown) {
        pthread_cond_wait(&loop->stopped, &loop->lock);
    }
    pthread_mutex_unlock(&loop->lock);
}

JNIEXPORT void JNICALL
Java_com_dranenor_speedtest_v3suite_JniCommandLoop_shutdownNative(JNIEnv *env, jobject self) {
    command_loop *loop = (command_loop *) (intptr_t) get_peer(env, self);
    pthread_mutex_lock(&loop->lock);
    loop->shutdown = 1;
    pthread_cond_broadcast(&loop->stopped);
    pthread_mutex_unlock(&loop->lock);
}

static void init_suite(JNIEnv *env, jobject self) {
    set_peer(env, self, calloc(1, sizeof(suite)));
}

JNIEXPORT void JNICALL
Java_com_dranenor_speedtest_v3suite_Suite_initializeNativeL(JNIEnv *env, jobject self, jobject loop,
        jstring server, jint port, jobject config) {
    init_suite(env, self);
}

JNIEXPORT void JNICALL
Java_com_dranenor_speedtest_v3suite_Suite_initializeNativeLDU(JNIEnv *env, jobject self, jobject loop,
        jstring server, jint port, jobject config) {
    init_suite(env, self);
}

JNIEXPORT void JNICALL
Java_com_dranenor_speedtest_v3suite_Suite_setProgressListenerNative(JNIEnv *env, jobject self, jobject listener) {
    suite *s = (suite *) (intptr_t) get_peer(env, self);
    if (s->listener != NULL) {
        (*env)->DeleteGlobalRef(env, s->listener);
    }
    s->listener = listener == NULL ? NULL : (*env)->NewGlobalRef(env, listener);
}

JNIEXPORT void JNICALL
Java_com_dranenor_speedtest_v3suite_Suite_startNextStageNative(JNIEnv *env, jobject self) {
    suite *s = (suite *) (intptr_t) get_peer(env, self);
    if (s->listener == NULL) {
        return;
    }
    jclass errorClass = (*env)->FindClass(env, "com/dranenor/speedtest/suite/SuiteError");
    jmethodID create = (*env)->GetMethodID(env, errorClass, "<init>", "(ILjava/lang/String;)V");
    jobject error = (*env)->NewObject(env, errorClass, create, (jint) 1,
            (*env)->NewStringUTF(env, "native suite not available"));
    jclass listenerClass = (*env)->GetObjectClass(env, s->listener);
    jmethodID report = (*env)->GetMethodID(env, listenerClass, "error",
            "(Lcom/dranenor/speedtest/suite/SuiteError;)V");
    (*env)->CallVoidMethod(env, s->listener, report, error);
}

JNIEXPORT void JNICALL
Java_com_dranenor_speedtest_v3suite_Suite_cancelNative(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL
Java_com_dranenor_speedtest_v3suite_Suite_shutdownNative(JNIEnv *env, jobject self) {
    suite *s = (suite *) (intptr_t) get_peer(env, self);
    if (s != NULL) {
        if (s->listener != NULL) {
            (*env)->DeleteGlobalRef(env, s->listener);
        }
        free(s);
        set_peer(env, self, NULL);
    }
}
