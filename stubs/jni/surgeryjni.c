/*
 * Stand-in for the app's native renderer library surgeryjni, which is not
 * rebuilt. It holds the natives of EditableImageView other than loadBitmap and
 * saveBitmap (those are in jpegjni) and draws nothing. It keeps only the brush
 * radius, whether the image was modified and whether dual view is on; setup
 * calls the activity's onOrientationChanged(), as the editor expects.
 */
#include <jni.h>

static jfloat radius = 0.5f;
static jboolean modified = JNI_FALSE;
static jboolean dual_view = JNI_FALSE;

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_doubleClick(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_endTouch(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_actionBar(JNIEnv *env, jclass cls,
        jint min, jint max)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_distortionsBar(JNIEnv *env, jclass cls,
        jint min, jint max)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_seekbar(JNIEnv *env, jclass cls,
        jfloat progress)
{
    radius = progress;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_free(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_setup(JNIEnv *env, jclass cls,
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
Java_com_rentezo_vps_views_EditableImageView_reset(JNIEnv *env, jclass cls)
{
    modified = JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_rentezo_vps_views_EditableImageView_isModified(JNIEnv *env, jobject self)
{
    return modified;
}

JNIEXPORT jboolean JNICALL
Java_com_rentezo_vps_views_EditableImageView_isDualViewMode(JNIEnv *env, jobject self)
{
    return dual_view;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_loadWatermarks(JNIEnv *env, jobject self,
        jobject before, jobject after, jobject mirror, jobject appInfo)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_undo(JNIEnv *env, jclass cls)
{
    modified = JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_dragFrom(JNIEnv *env, jclass cls,
        jfloat x, jfloat y)
{
    modified = JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_makeSavePoint(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_step(JNIEnv *env, jclass cls,
        jobject bitmap)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_deformByFactor(JNIEnv *env, jclass cls)
{
    modified = JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_watermarks(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_mode(JNIEnv *env, jclass cls, jint mode)
{
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_animation(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jfloat JNICALL
Java_com_rentezo_vps_views_EditableImageView_getRadius(JNIEnv *env, jclass cls)
{
    return radius;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_changeBeforeAndAfter(JNIEnv *env, jclass cls)
{
    dual_view = !dual_view;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_setCenter(JNIEnv *env, jobject self,
        jfloat x, jfloat y)
{
}
