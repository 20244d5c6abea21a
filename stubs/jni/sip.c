/*
 * Stand-in for the native library "sip" that com.elbevio.globe.muztah.SIPWrapper loads: init()
 * has nothing to set up here and reports success (0).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_elbevio_globe_muztah_SIPWrapper_init(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
	return 0;
}
