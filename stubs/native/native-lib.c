/*
 * Stand-in for libnative-lib, the native library that AppManagement loads for its server URLs.
 * It decodes nothing: GetMainUrl returns the system property "app.server.url" (set by the
 * stand-in server, standin.server.StubServer), the other two return the plain path suffixes
 * under which that server answers the REST API and the picture data.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_fun_run_race_taprunwithcolor_manager_AppManagement_GetMainUrl(JNIEnv *env, jclass cls) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "app.server.url"));
}

JNIEXPORT jstring JNICALL Java_fun_run_race_taprunwithcolor_manager_AppManagement_GetRestUrl(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "api/");
}

JNIEXPORT jstring JNICALL Java_fun_run_race_taprunwithcolor_manager_AppManagement_GetBUrl(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "data/");
}
