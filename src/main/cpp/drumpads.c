/* libdrumpads: the pads' sound engine behind sound.NativeSoundPlayer.
   The audio device is a plain stand-in (no device here): a thread mixes one buffer of
   bufferSize frames every buffer period at sampleRate and drops it; recording writes those frames. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define NP 64
typedef struct { short *d; int n, ch, rate, loop, on, once; double p; long sc; } Pad;

static Pad pads[NP];
static pthread_mutex_t mx = PTHREAD_MUTEX_INITIALIZER;
static pthread_t th;
static volatile int running;
static int outRate = 44100, bufSize = 960, scLevel, scAttack, scRelease;
static double pitch = 1;
static FILE *rec;
static long recFrames;

static float duck(long t) {
    long a = (long)scAttack * outRate / 1000, r = (long)scRelease * outRate / 1000;
    float lv = scLevel < 0 ? 0 : scLevel > 100 ? 1 : scLevel / 100.f;
    if (t < a) return 1 - lv * t / a;
    if (t < a + r) return 1 - lv * (1 - (float)(t - a) / r);
    return 1;
}

static void mix(short *out, int n) {
    for (int f = 0; f < n; f++) {
        int l = 0, r = 0;
        for (int i = 0; i < NP; i++) {
            Pad *s = &pads[i];
            float g = s->sc >= 0 ? duck(s->sc++) : 1;
            if (!s->on || !s->n) continue;
            int k = (int)s->p;
            if (k >= s->n) {
                if (s->loop && !s->once) { s->p -= s->n; k = (int)s->p; } else { s->on = 0; continue; }
            }
            int k2 = k + 1 < s->n ? k + 1 : (s->loop && !s->once ? 0 : k);
            float fr = s->p - k;
            short *a = s->d + k * s->ch, *b = s->d + k2 * s->ch;
            float vl = a[0] + (b[0] - a[0]) * fr, vr = a[s->ch - 1] + (b[s->ch - 1] - a[s->ch - 1]) * fr;
            l += (int)(vl * g); r += (int)(vr * g);
            s->p += pitch * s->rate / outRate;
        }
        out[2 * f] = l > 32767 ? 32767 : l < -32768 ? -32768 : l;
        out[2 * f + 1] = r > 32767 ? 32767 : r < -32768 ? -32768 : r;
    }
}

static void *device(void *arg) {
    int n = bufSize;
    short *buf = malloc(n * 4);
    long ns = (long)n * 1000000000L / outRate;
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    while (running) {
        pthread_mutex_lock(&mx);
        mix(buf, n);
        if (rec) { fwrite(buf, 4, n, rec); recFrames += n; }
        pthread_mutex_unlock(&mx);
        t.tv_nsec += ns;
        while (t.tv_nsec >= 1000000000L) { t.tv_nsec -= 1000000000L; t.tv_sec++; }
        clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &t, NULL);
    }
    free(buf);
    return NULL;
}

static void header(FILE *f, long frames) {
    int h[11] = {0x46464952, 36 + frames * 4, 0x45564157, 0x20746d66, 16, 0x00020001,
                 outRate, outRate * 4, 0x00100004, 0x61746164, frames * 4};
    fwrite(h, 4, 11, f);
}

#define J(name) Java_com_calrozo_sound_NativeSoundPlayer_##name

JNIEXPORT void JNICALL J(loadAudio)(JNIEnv *env, jobject o, jobject mgr, jstring file, jint pos,
                                    jboolean loop, jint sampleRate, jint bufferSize) {
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (sampleRate > 0) outRate = sampleRate;
    if (bufferSize > 0) bufSize = bufferSize;
    if (!f) return;
    char id[4];
    unsigned int len;
    short fmt[8] = {0};
    short *d = NULL;
    fseek(f, 12, SEEK_SET);
    while (!d && fread(id, 1, 4, f) == 4 && fread(&len, 4, 1, f) == 1) {
        if (!memcmp(id, "fmt ", 4)) { fread(fmt, 1, 16, f); fseek(f, len - 16 + (len & 1), SEEK_CUR); }
        else if (!memcmp(id, "data", 4) && fmt[7] == 16) { d = malloc(len); len = fread(d, 1, len, f); }
        else fseek(f, len + (len & 1), SEEK_CUR);
    }
    fclose(f);
    if (!d) return;
    pthread_mutex_lock(&mx);
    Pad *s = &pads[pos];
    free(s->d);
    s->d = d; s->ch = fmt[1]; s->rate = *(int *)(fmt + 2); s->n = len / 2 / s->ch;
    s->loop = loop; s->on = 0; s->sc = -1;
    pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL J(play)(JNIEnv *env, jobject o, jint pos) {
    pthread_mutex_lock(&mx);
    pads[pos].p = 0; pads[pos].on = 1; pads[pos].once = 0;
    pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL J(stop)(JNIEnv *env, jobject o, jint pos) {
    pthread_mutex_lock(&mx);
    pads[pos].on = 0;
    pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL J(stopEnd)(JNIEnv *env, jobject o, jint pos) {
    pthread_mutex_lock(&mx);
    pads[pos].once = 1;
    pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL J(sideChain)(JNIEnv *env, jobject o, jint pos) {
    pthread_mutex_lock(&mx);
    pads[pos].sc = 0;
    pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL J(setSideChainConfig)(JNIEnv *env, jclass c, jint level, jint attack, jint release) {
    pthread_mutex_lock(&mx);
    scLevel = level; scAttack = attack; scRelease = release;
    pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL J(setPitch)(JNIEnv *env, jclass c, jint semitones) {
    pthread_mutex_lock(&mx);
    pitch = pow(2, semitones / 12.0);
    pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL J(startPlayer)(JNIEnv *env, jclass c) {
    if (running) return;
    running = 1;
    pthread_create(&th, NULL, device, NULL);
}

JNIEXPORT void JNICALL J(stopPlayer)(JNIEnv *env, jclass c) {
    if (!running) return;
    running = 0;
    pthread_join(th, NULL);
}

JNIEXPORT void JNICALL J(recordStart)(JNIEnv *env, jclass c, jstring file) {
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    FILE *f = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (!f) return;
    header(f, 0);
    pthread_mutex_lock(&mx);
    if (rec) fclose(rec);
    rec = f; recFrames = 0;
    pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL J(recordStop)(JNIEnv *env, jclass c, jstring file) {
    pthread_mutex_lock(&mx);
    FILE *f = rec;
    long n = recFrames;
    rec = NULL;
    pthread_mutex_unlock(&mx);
    if (!f) return;
    fseek(f, 0, SEEK_SET);
    header(f, n);
    fclose(f);
}
