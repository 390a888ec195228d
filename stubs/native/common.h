/*
 * Shared helpers of the native stand-ins (libnorletia for the Office Lens library,
 * libimagecd for the CalsaZo library): pixels move through android.graphics.Bitmap's own
 * Java methods, called through JNI; images are worked on as 8-bit luma planes.
 */
#ifndef STANDIN_COMMON_H
#define STANDIN_COMMON_H

#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

/* Reads a bitmap's ARGB pixels; the caller frees them. NULL with a Java exception pending on failure. */
static jint *bitmap_pixels(JNIEnv *env, jobject bitmap, int *width, int *height) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    int count = *width * *height;
    jintArray array = (*env)->NewIntArray(env, count);
    if (array == NULL) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           array, 0, *width, 0, 0, *width, *height);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jint *pixels = malloc(sizeof(jint) * (count > 0 ? count : 1));
    (*env)->GetIntArrayRegion(env, array, 0, count, pixels);
    (*env)->DeleteLocalRef(env, array);
    return pixels;
}

/* Writes ARGB pixels into a mutable bitmap. Returns 0, or -1 with a Java exception pending. */
static int set_bitmap_pixels(JNIEnv *env, jobject bitmap, const jint *pixels, int width, int height) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jintArray array = (*env)->NewIntArray(env, width * height);
    if (array == NULL) {
        return -1;
    }
    (*env)->SetIntArrayRegion(env, array, 0, width * height, pixels);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           array, 0, width, 0, 0, width, height);
    (*env)->DeleteLocalRef(env, array);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* A new mutable ARGB_8888 bitmap holding the pixels, or NULL. */
static jobject new_bitmap(JNIEnv *env, const jint *pixels, int width, int height) {
    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    if (bitmapClass == NULL || configClass == NULL) {
        return NULL;
    }
    jobject config = (*env)->GetStaticObjectField(env, configClass,
            (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject bitmap = (*env)->CallStaticObjectMethod(env, bitmapClass,
            (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
            width, height, config);
    if (bitmap == NULL || set_bitmap_pixels(env, bitmap, pixels, width, height) != 0) {
        return NULL;
    }
    return bitmap;
}

static inline int clamp255(int v) {
    return v < 0 ? 0 : (v > 255 ? 255 : v);
}

static inline int luma_of(jint argb) {
    return (299 * ((argb >> 16) & 0xff) + 587 * ((argb >> 8) & 0xff) + 114 * (argb & 0xff)) / 1000;
}

/*
 * Luma of the ARGB pixels (or the 8-bit luma bytes, when pixels is NULL) averaged over
 * step x step blocks, so that the longer side is at most maxSide. Returns the plane (caller
 * frees) and its size and step.
 */
static unsigned char *luma_plane(const jint *pixels, const jbyte *luma, int width, int height, int maxSide,
                                 int *outWidth, int *outHeight, int *outStep) {
    int longer = width > height ? width : height;
    int step = (longer + maxSide - 1) / maxSide;
    if (step < 1) {
        step = 1;
    }
    int w = width / step, h = height / step;
    if (w < 1) w = 1;
    if (h < 1) h = 1;
    unsigned char *plane = malloc((size_t) w * h);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int sum = 0, n = 0;
            for (int dy = 0; dy < step && y * step + dy < height; dy++) {
                for (int dx = 0; dx < step && x * step + dx < width; dx++) {
                    int i = (y * step + dy) * width + x * step + dx;
                    sum += pixels != NULL ? luma_of(pixels[i]) : (unsigned char) luma[i];
                    n++;
                }
            }
            plane[y * w + x] = (unsigned char) (n ? sum / n : 0);
        }
    }
    *outWidth = w;
    *outHeight = h;
    *outStep = step;
    return plane;
}

/* Otsu's threshold of a luma plane; also gives the mean of the two classes. */
static int otsu_threshold(const unsigned char *plane, int count, double *darkMean, double *brightMean) {
    long histogram[256] = {0};
    for (int i = 0; i < count; i++) {
        histogram[plane[i]]++;
    }
    double total = 0;
    for (int i = 0; i < 256; i++) {
        total += (double) i * histogram[i];
    }
    double sumBelow = 0, bestScore = -1;
    long below = 0;
    int best = 0;
    for (int t = 0; t < 256; t++) {
        below += histogram[t];
        sumBelow += (double) t * histogram[t];
        long above = count - below;
        if (below == 0 || above == 0) {
            continue;
        }
        double m0 = sumBelow / below, m1 = (total - sumBelow) / above;
        double score = (double) below * above * (m0 - m1) * (m0 - m1);
        if (score > bestScore) {
            bestScore = score;
            best = t;
            *darkMean = m0;
            *brightMean = m1;
        }
    }
    if (bestScore < 0) {
        *darkMean = *brightMean = count ? total / count : 0;
    }
    return best;
}

#endif
