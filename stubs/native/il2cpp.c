/* Stand-in for the Unity engine's native library libil2cpp.so: only what the Java side calls. */
#include <jni.h>
#include <stdint.h>

JNIEXPORT jlong JNICALL
Java_com_valtavik_utils_HWUtils_getDirectBufferAddress(JNIEnv *env, jclass cls, jobject buffer) {
    return (jlong) (intptr_t) (*env)->GetDirectBufferAddress(env, buffer);
}
