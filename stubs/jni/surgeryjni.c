/*
 * Stand-in for the app's native renderer library surgeryjni, which is not
 * rebuilt. It holds the natives of EditableImageView other than loadBitmap and
 * saveBitmap (those are in jpegjni) and draws nothing; surgery.h has what it
 * shares with surgeryjnibuffers.
 */
#define NATIVE(name) Java_com_rentezo_vps_views_EditableImageView_##name
#include "surgery.h"

JNIEXPORT void JNICALL
NATIVE(loadWatermarks)(JNIEnv *env, jobject self,
        jobject before, jobject after, jobject mirror, jobject appInfo)
{
}

JNIEXPORT void JNICALL
NATIVE(step)(JNIEnv *env, jclass cls, jobject bitmap)
{
}
