/*
 * Stand-in for the app's native renderer library jpegjni, which is not rebuilt.
 * It holds the image in and out for both views: loadBitmap keeps the image
 * (EditableImageView: a global ref to the Bitmap; EditableImageBufferView: a
 * copy of the ARGB_8888 pixels) with its real and texture sizes, and
 * saveBitmap writes it at its real size as a JPEG through the Android API.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* EditableImageView */
static jobject view_bitmap;
static jint view_real_w, view_real_h, view_tex_w, view_tex_h;

/* EditableImageBufferView */
static unsigned char *buf_pixels;
static size_t buf_size;
static jint buf_real_w, buf_real_h, buf_tex_w, buf_tex_h;

static void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL)
        (*env)->ThrowNew(env, c, msg);
}

/* Scales src to w x h and writes it to path as a JPEG of quality 90. */
static void write_jpeg(JNIEnv *env, jobject src, jint w, jint h, jstring path)
{
    jclass bitmap_cls, format_cls, out_cls;
    jmethodID scale, compress, init, close;
    jfieldID jpeg_id;
    jobject scaled, jpeg, out;

    bitmap_cls = (*env)->FindClass(env, "android/graphics/Bitmap");
    if (bitmap_cls == NULL)
        return;
    scale = (*env)->GetStaticMethodID(env, bitmap_cls, "createScaledBitmap",
            "(Landroid/graphics/Bitmap;IIZ)Landroid/graphics/Bitmap;");
    if (scale == NULL)
        return;
    scaled = (*env)->CallStaticObjectMethod(env, bitmap_cls, scale, src, w, h, JNI_TRUE);
    if ((*env)->ExceptionCheck(env))
        return;

    out_cls = (*env)->FindClass(env, "java/io/FileOutputStream");
    if (out_cls == NULL)
        return;
    init = (*env)->GetMethodID(env, out_cls, "<init>", "(Ljava/lang/String;)V");
    if (init == NULL)
        return;
    out = (*env)->NewObject(env, out_cls, init, path);
    if (out == NULL)
        return;

    format_cls = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    if (format_cls == NULL)
        return;
    jpeg_id = (*env)->GetStaticFieldID(env, format_cls, "JPEG",
            "Landroid/graphics/Bitmap$CompressFormat;");
    if (jpeg_id == NULL)
        return;
    jpeg = (*env)->GetStaticObjectField(env, format_cls, jpeg_id);
    compress = (*env)->GetMethodID(env, bitmap_cls, "compress",
            "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z");
    if (compress == NULL)
        return;
    (*env)->CallBooleanMethod(env, scaled, compress, jpeg, (jint) 90, out);
    if ((*env)->ExceptionCheck(env))
        return;

    close = (*env)->GetMethodID(env, out_cls, "close", "()V");
    if (close == NULL)
        return;
    (*env)->CallVoidMethod(env, out, close);
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_loadBitmap(JNIEnv *env, jclass cls,
        jobject bitmap, jint rw, jint rh, jint w, jint h)
{
    if (view_bitmap != NULL)
        (*env)->DeleteGlobalRef(env, view_bitmap);
    view_bitmap = bitmap != NULL ? (*env)->NewGlobalRef(env, bitmap) : NULL;
    view_real_w = rw;
    view_real_h = rh;
    view_tex_w = w;
    view_tex_h = h;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageView_saveBitmap(JNIEnv *env, jclass cls,
        jstring path)
{
    if (view_bitmap == NULL) {
        throw_new(env, "java/lang/IllegalStateException", "no image loaded");
        return;
    }
    write_jpeg(env, view_bitmap, view_real_w, view_real_h, path);
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_loadBitmap(JNIEnv *env, jclass cls,
        jint origWidth, jint origHeight, jint texWidth, jint texHeight, jobject buf)
{
    size_t size = 0, n = 0;
    void *addr = NULL;
    jlong cap = 0;

    if (texWidth > 0 && texHeight > 0)
        size = (size_t) texWidth * (size_t) texHeight * 4;
    free(buf_pixels);
    buf_pixels = calloc(size > 0 ? size : 1, 1);
    buf_size = size;
    if (buf_pixels == NULL) {
        buf_size = 0;
        throw_new(env, "java/lang/OutOfMemoryError", "no memory for the image copy");
        return;
    }
    if (buf != NULL) {
        addr = (*env)->GetDirectBufferAddress(env, buf);
        cap = (*env)->GetDirectBufferCapacity(env, buf);
    }
    if (addr != NULL && cap > 0)
        n = (size_t) cap < size ? (size_t) cap : size;
    if (n > 0)
        memcpy(buf_pixels, addr, n);
    buf_real_w = origWidth;
    buf_real_h = origHeight;
    buf_tex_w = texWidth;
    buf_tex_h = texHeight;
}

JNIEXPORT void JNICALL
Java_com_rentezo_vps_views_EditableImageBufferView_saveBitmap(JNIEnv *env, jclass cls,
        jstring path)
{
    jclass bitmap_cls, config_cls;
    jmethodID create, copy;
    jfieldID argb_id;
    jobject argb, src, pixels;

    if (buf_pixels == NULL) {
        throw_new(env, "java/lang/IllegalStateException", "no image loaded");
        return;
    }
    bitmap_cls = (*env)->FindClass(env, "android/graphics/Bitmap");
    if (bitmap_cls == NULL)
        return;
    config_cls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    if (config_cls == NULL)
        return;
    argb_id = (*env)->GetStaticFieldID(env, config_cls, "ARGB_8888",
            "Landroid/graphics/Bitmap$Config;");
    if (argb_id == NULL)
        return;
    argb = (*env)->GetStaticObjectField(env, config_cls, argb_id);
    create = (*env)->GetStaticMethodID(env, bitmap_cls, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    if (create == NULL)
        return;
    src = (*env)->CallStaticObjectMethod(env, bitmap_cls, create,
            buf_tex_w, buf_tex_h, argb);
    if ((*env)->ExceptionCheck(env))
        return;

    pixels = (*env)->NewDirectByteBuffer(env, buf_pixels, (jlong) buf_size);
    if (pixels == NULL) {
        if (!(*env)->ExceptionCheck(env))
            throw_new(env, "java/lang/UnsupportedOperationException",
                    "direct buffers not supported");
        return;
    }
    copy = (*env)->GetMethodID(env, bitmap_cls, "copyPixelsFromBuffer",
            "(Ljava/nio/Buffer;)V");
    if (copy == NULL)
        return;
    (*env)->CallVoidMethod(env, src, copy, pixels);
    if ((*env)->ExceptionCheck(env))
        return;

    write_jpeg(env, src, buf_real_w, buf_real_h, path);
}
