/*
 * Stand-in for the app's native renderer library surgeryjnibuffers, which is
 * not rebuilt. It holds the natives of EditableImageBufferView other than
 * loadBitmap and saveBitmap (those are in jpegjni) and draws nothing; surgery.h
 * has what it shares with surgeryjni.
 */
#define NATIVE(name) Java_com_rentezo_vps_views_EditableImageBufferView_##name
#include "surgery.h"

JNIEXPORT void JNICALL
NATIVE(loadWatermarks)(JNIEnv *env, jobject self,
        jobject buf1, jint w1, jint h1, jobject buf2, jint w2, jint h2,
        jobject buf3, jint w3, jint h3)
{
}

JNIEXPORT void JNICALL
NATIVE(step)(JNIEnv *env, jclass cls)
{
}
