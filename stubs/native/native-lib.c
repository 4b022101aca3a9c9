/*
 * Stand-in for the native library "native-lib" loaded by protect/Protector.
 * It holds no real value: each method returns a setting from the environment
 * (ZENI_KEY, ZENI_IV, ZENI_HOST, ZENI_PREFIX), or "" when unset.
 */
#include <jni.h>
#include <stdlib.h>

static jstring env_string(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value != NULL ? value : "");
}

JNIEXPORT jstring JNICALL
Java_com_gallavel_anime_widget_protect_Protector_a(JNIEnv *env, jclass clazz) {
    return env_string(env, "ZENI_KEY");
}

JNIEXPORT jstring JNICALL
Java_com_gallavel_anime_widget_protect_Protector_b(JNIEnv *env, jclass clazz) {
    return env_string(env, "ZENI_IV");
}

JNIEXPORT jstring JNICALL
Java_com_gallavel_anime_widget_protect_Protector_c(JNIEnv *env, jclass clazz) {
    return env_string(env, "ZENI_HOST");
}

JNIEXPORT jstring JNICALL
Java_com_gallavel_anime_widget_protect_Protector_d(JNIEnv *env, jclass clazz) {
    return env_string(env, "ZENI_PREFIX");
}

JNIEXPORT jstring JNICALL
Java_com_gallavel_anime_widget_protect_Protector_e(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "");
}
