/*
 * Stand-in for the app's native renderer library surgeryjnibuffers, which is
 * not rebuilt. It holds the natives of EditableImageBufferView other than
 * loadBitmap and saveBitmap (those are in jpegjni) and draws nothing. It keeps
 * only the brush radius, whether the image was modified and whether dual view
 * is on; setup calls the activity's onOrientationChanged(), as the editor
 * expects.
 */
#include <jni.h>

static jfloat radius = 0.5f;
static jboolean modified = JNI_FALSE;
static jboolean dual_view = JNI_FALSE;

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_doubleClick(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_endTouch(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_actionBar(JNIEnv *env, jclass cls,
        jint action, jint value)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_distortionsBar(JNIEnv *env, jclass cls,
        jint m, jint value)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_seekbar(JNIEnv *env, jclass cls,
        jfloat perc)
{
    radius = perc;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_free(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_setup(JNIEnv *env, jclass cls,
        jobject activity, jint realWidth, jint realHeight, jint mode,
        jint urlWidth, jint urlHeight)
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
Java_com_rentezo_vps_views_EditableImageBufferView_reset(JNIEnv *env, jclass cls)
{
    modified = JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_isModified(JNIEnv *env, jobject self)
{
    return modified;
}

JNIEXPORT jboolean JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_isDualViewMode(JNIEnv *env, jobject self)
{
    return dual_view;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_loadWatermarks(JNIEnv *env, jobject self,
        jobject buf1, jint w1, jint h1, jobject buf2, jint w2, jint h2,
        jobject buf3, jint w3, jint h3)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_undo(JNIEnv *env, jclass cls)
{
    modified = JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_dragFrom(JNIEnv *env, jclass cls,
        jfloat x, jfloat y)
{
    modified = JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_makeSavePoint(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_step(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_deformByFactor(JNIEnv *env, jclass cls)
{
    modified = JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_watermarks(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_mode(JNIEnv *env, jclass cls, jint mode)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_animation(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jfloat JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_getRadius(JNIEnv *env, jclass cls)
{
    return radius;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_changeBeforeAndAfter(JNIEnv *env,
        jclass cls)
{
    dual_view = !dual_view;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_setCenter(JNIEnv *env, jobject self,
        jfloat x, jfloat y)
{
}
