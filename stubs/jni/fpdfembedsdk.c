/*
 * Stand-in for fpdfembedsdk, the native library of Foxit's Embedded PDF SDK that ReaderView loads
 * with System.loadLibrary. It holds no code: the SDK's calls are answered in Java by the
 * EMBJavaSupport stand-in (stubs/), which hands them on to Apache PDFBox.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
