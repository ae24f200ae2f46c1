/* Backend address and API key for Model/NativeUtils, set at build time (pom.xml: backend.url, backend.apikey). */
#include <jni.h>

#ifndef BACKEND_URL
#define BACKEND_URL "http://127.0.0.1:8765"
#endif
#ifndef BACKEND_API_KEY
#define BACKEND_API_KEY "local-test-key"
#endif

JNIEXPORT jstring JNICALL
Java_com_velbeto_ffunityadmin_Model_NativeUtils_getWebsiteURL(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, BACKEND_URL);
}

JNIEXPORT jstring JNICALL
Java_com_velbeto_ffunityadmin_Model_NativeUtils_getApiKey(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, BACKEND_API_KEY);
}
