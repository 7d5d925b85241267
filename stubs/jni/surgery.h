/*
 * The natives that the two renderer stand-ins, surgeryjni and
 * surgeryjnibuffers, share: each keeps, in its own copy, the brush radius,
 * whether the image was modified and whether dual view is on; setup calls the
 * activity's onOrientationChanged(), as the editor expects; the rest draw
 * nothing. The including file defines NATIVE(name), the JNI name of its view's
 * method.
 */
#include <jni.h>

static jfloat radius = 0.5f;
static jboolean modified = JNI_FALSE;
static jboolean dual_view = JNI_FALSE;

JNIEXPORT void JNICALL
NATIVE(doubleClick)(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL
NATIVE(endTouch)(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL
NATIVE(actionBar)(JNIEnv *env, jclass cls,
        jint width, jint height)
{
}

JNIEXPORT void JNICALL
NATIVE(distortionsBar)(JNIEnv *env, jclass cls,
        jint width, jint height)
{
}

JNIEXPORT void JNICALL
NATIVE(seekbar)(JNIEnv *env, jclass cls,
        jfloat progress)
{
    radius = progress;
}

JNIEXPORT void JNICALL
NATIVE(free)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
NATIVE(setup)(JNIEnv *env, jclass cls,
        jobject activity, jint w, jint h, jint orientation, jint retained, jint lite)
{
    jclass activity_cls;
    jmethodID changed;

    if (activity == NULL)
        return;
    activity_cls = (*env)->GetObjectClass(env, activity);
    changed = (*env)->GetMethodID(env, activity_cls, "onOrientationChanged", "()V");
    if (changed == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallVoidMethod(env, activity, changed);
}

JNIEXPORT void JNICALL
NATIVE(reset)(JNIEnv *env, jclass cls)
{
    modified = JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
NATIVE(isModified)(JNIEnv *env, jobject self)
{
    return modified;
}

JNIEXPORT jboolean JNICALL
NATIVE(isDualViewMode)(JNIEnv *env, jobject self)
{
    return dual_view;
}

JNIEXPORT void JNICALL
NATIVE(undo)(JNIEnv *env, jclass cls)
{
    modified = JNI_FALSE;
}

JNIEXPORT void JNICALL
NATIVE(dragFrom)(JNIEnv *env, jclass cls,
        jfloat x, jfloat y)
{
    modified = JNI_TRUE;
}

JNIEXPORT void JNICALL
NATIVE(makeSavePoint)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
NATIVE(deformByFactor)(JNIEnv *env, jclass cls)
{
    modified = JNI_TRUE;
}

JNIEXPORT void JNICALL
NATIVE(watermarks)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
NATIVE(mode)(JNIEnv *env, jclass cls, jint mode)
{
}

JNIEXPORT void JNICALL
NATIVE(animation)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jfloat JNICALL
NATIVE(getRadius)(JNIEnv *env, jclass cls)
{
    return radius;
}

JNIEXPORT void JNICALL
NATIVE(changeBeforeAndAfter)(JNIEnv *env, jclass cls)
{
    dual_view = !dual_view;
}

JNIEXPORT void JNICALL
NATIVE(setCenter)(JNIEnv *env, jobject self,
        jfloat x, jfloat y)
{
}
