/*
 * Stand-in for the device's native library "ukeyjni" (libukeyjni.so), which can't be had here.
 * It lets cpk.com.jni.UKey load and answers GetJNIVersion with the stand-in's version text.
 */
#include <jni.h>
#include <string.h>

JNIEXPORT jbyteArray JNICALL Java_cpk_com_jni_UKey_GetJNIVersion(JNIEnv *env, jclass cls) {
	const char *version = "ukeyjni stand-in 1.0";
	jsize len = (jsize) strlen(version);
	jbyteArray out = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) version);
	return out;
}
