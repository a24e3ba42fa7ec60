/*
 * Stand-in for the device's native library "verify" (libverify.so), which can't be had here.
 * It gives COM.VELLEVAN.verify.API plain answers so the class loads and its calls return:
 * the Read*key calls say whether the named file can be read (1) or not (0); verify answers 0,
 * as no device is there to verify with.
 */
#include <jni.h>
#include <stdio.h>

static jint readable(JNIEnv *env, jstring filename) {
	if (filename == NULL) {
		return 0;
	}
	const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
	FILE *f = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, filename, path);
	if (f == NULL) {
		return 0;
	}
	fclose(f);
	return 1;
}

JNIEXPORT jint JNICALL Java_COM_VELLEVAN_verify_API_verify(JNIEnv *env, jobject self, jbyteArray buf, jbyteArray code) {
	return 0;
}

JNIEXPORT jint JNICALL Java_COM_VELLEVAN_verify_API_ReadPubkey(JNIEnv *env, jobject self, jstring filename) {
	return readable(env, filename);
}

JNIEXPORT jint JNICALL Java_COM_VELLEVAN_verify_API_ReadmKey(JNIEnv *env, jobject self, jstring filename) {
	return readable(env, filename);
}

JNIEXPORT jint JNICALL Java_COM_VELLEVAN_verify_API_ReadhKey(JNIEnv *env, jobject self, jstring filename) {
	return readable(env, filename);
}
