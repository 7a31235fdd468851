/*
 * Stand-in for the native noise filter librnnoise (not the real RNNoise network): a plain noise
 * gate. Each instance reads its gate level from the weights file (first four bytes, little-endian
 * int: the RMS below which a frame counts as noise); processing silences every 10 ms frame whose
 * RMS is under that level and leaves the others as they are.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>

#define MAX_INSTANCES 64

static int gate_level[MAX_INSTANCES];
static int frame_size[MAX_INSTANCES];
static int in_use[MAX_INSTANCES];

JNIEXPORT jint JNICALL
Java_com_solnetro_audio_libraries_dlls_audio_1filters_rnnoise_RNNoise_createRNNoise(
        JNIEnv *env, jobject self, jint instance, jint rate, jint channels, jstring weights) {
    if (instance < 0 || instance >= MAX_INSTANCES || rate <= 0 || channels <= 0) return -1;
    const char *path = (*env)->GetStringUTFChars(env, weights, NULL);
    FILE *f = path ? fopen(path, "rb") : NULL;
    unsigned char b[4];
    size_t n = f ? fread(b, 1, 4, f) : 0;
    if (f) fclose(f);
    if (path) (*env)->ReleaseStringUTFChars(env, weights, path);
    if (n != 4) return -1;
    gate_level[instance] = b[0] | (b[1] << 8) | (b[2] << 16) | (b[3] << 24);
    frame_size[instance] = rate / 100 * channels;
    in_use[instance] = 1;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_solnetro_audio_libraries_dlls_audio_1filters_rnnoise_RNNoise_processStreamRNNoise(
        JNIEnv *env, jobject self, jint instance, jshortArray samples, jint offset, jint length) {
    if (instance < 0 || instance >= MAX_INSTANCES || !in_use[instance]) return -1;
    jsize size = (*env)->GetArrayLength(env, samples);
    if (offset < 0 || length < 0 || offset + length > size) return -1;
    jshort *s = (*env)->GetShortArrayElements(env, samples, NULL);
    int frame = frame_size[instance], gated = 0;
    for (int start = offset; start < offset + length; start += frame) {
        int end = start + frame < offset + length ? start + frame : offset + length;
        double sum = 0;
        for (int i = start; i < end; i++) sum += (double) s[i] * s[i];
        if (sqrt(sum / (end - start)) < gate_level[instance]) {
            memset(s + start, 0, (end - start) * sizeof(jshort));
            gated++;
        }
    }
    (*env)->ReleaseShortArrayElements(env, samples, s, 0);
    return gated;
}

JNIEXPORT jint JNICALL
Java_com_solnetro_audio_libraries_dlls_audio_1filters_rnnoise_RNNoise_destroyRNNoise(
        JNIEnv *env, jobject self, jint instance) {
    if (instance < 0 || instance >= MAX_INSTANCES || !in_use[instance]) return -1;
    in_use[instance] = 0;
    return 0;
}
