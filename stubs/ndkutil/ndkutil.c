/*
 * Stand-in for the native library libndkutil that com.galdador.ndkutil.AES loads; not the real
 * library. It hands out a key and IV of its own, so AESUtil works for what the app encrypts
 * itself; configuration encrypted under the real key does not decrypt with them.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_galdador_ndkutil_AES_getKey1(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "StandInKey-16byt");
}

JNIEXPORT jstring JNICALL Java_com_galdador_ndkutil_AES_getIv1(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "StandInIv--16byt");
}
