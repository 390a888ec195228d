/*
 * Stand-in for libimagecd, the CalsaZo native library behind com.calsazo.education.CalsaZoNative
 * (not to be had here): text angle by projection profile, blur degree by the variance of the
 * Laplacian, and saving a bitmap as JPEG through the Bitmap's own compress().
 */
#include "common.h"

#define FN(name) Java_com_calsazo_education_CalsaZoNative_##name
#define ANGLE_SIDE 400
#define BLUR_SIDE 512

/*
 * Blur degree 0..1 (1 = blurriest) of a bitmap: the variance of the Laplacian against the
 * variance of the picture itself, so that contrast does not count. -1 when it cannot be read.
 */
static float blur_degree(JNIEnv *env, jobject bitmap) {
    int width, height, w, h, step;
    jint *pixels = bitmap_pixels(env, bitmap, &width, &height);
    if (pixels == NULL) {
        return -1;
    }
    unsigned char *plane = luma_plane(pixels, NULL, width, height, BLUR_SIDE, &w, &h, &step);
    free(pixels);
    double sum = 0, sumSquares = 0, lumaSum = 0, lumaSquares = 0;
    long n = 0;
    for (int y = 1; y < h - 1; y++) {
        for (int x = 1; x < w - 1; x++) {
            int p = y * w + x;
            double laplacian = plane[p - 1] + plane[p + 1] + plane[p - w] + plane[p + w] - 4.0 * plane[p];
            sum += laplacian;
            sumSquares += laplacian * laplacian;
            lumaSum += plane[p];
            lumaSquares += (double) plane[p] * plane[p];
            n++;
        }
    }
    free(plane);
    double variance = n ? sumSquares / n - (sum / n) * (sum / n) : 0;
    double lumaVariance = n ? lumaSquares / n - (lumaSum / n) * (lumaSum / n) : 0;
    /* scaled so that text stays under MAX_BLUR_VAL 0.7 down to half its resolution, and not at a quarter */
    return lumaVariance < 1 ? 1.0f : (float) (1.0 / (1.0 + variance / lumaVariance / 4));
}

JNIEXPORT jfloat JNICALL FN(checkBlur)(JNIEnv *env, jclass cls, jstring path) {
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jobject bitmap = (*env)->CallStaticObjectMethod(env, factory,
            (*env)->GetStaticMethodID(env, factory, "decodeFile", "(Ljava/lang/String;)Landroid/graphics/Bitmap;"), path);
    if (bitmap == NULL) {
        return -1;
    }
    return blur_degree(env, bitmap);
}

JNIEXPORT jboolean JNICALL FN(getBlurStatus)(JNIEnv *env, jclass cls, jobject bitmap) {
    float maxBlur = (*env)->GetStaticFloatField(env, cls, (*env)->GetStaticFieldID(env, cls, "MAX_BLUR_VAL", "F"));
    return blur_degree(env, bitmap) > maxBlur ? JNI_TRUE : JNI_FALSE;
}

/*
 * The skew of the text lines in degrees (positive: lines fall to the right), found as the
 * angle whose projection of the dark pixels across the lines is sharpest.
 */
JNIEXPORT jfloat JNICALL FN(getAnglePixels)(JNIEnv *env, jclass cls, jobject bitmap) {
    int width, height, w, h, step;
    jint *pixels = bitmap_pixels(env, bitmap, &width, &height);
    if (pixels == NULL) {
        return 0;
    }
    unsigned char *plane = luma_plane(pixels, NULL, width, height, ANGLE_SIDE, &w, &h, &step);
    free(pixels);
    double darkMean, brightMean;
    int threshold = otsu_threshold(plane, w * h, &darkMean, &brightMean);
    int n = 0;
    int *dark = malloc(sizeof(int) * 2 * w * h);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            if (brightMean - darkMean > 40 && plane[y * w + x] <= threshold) {
                dark[n * 2] = x;
                dark[n * 2 + 1] = y;
                n++;
            }
        }
    }
    free(plane);
    /* dark pixels are ink only while they are the minority */
    if (n == 0 || n > w * h / 2) {
        free(dark);
        return 0;
    }
    int bins = w + h + 2;
    double *profile = malloc(sizeof(double) * bins);
    double bestScore = -1, bestAngle = 0;
    for (int tenth = -150; tenth <= 150; tenth += 2) {
        double angle = tenth / 10.0 * M_PI / 180.0, s = sin(angle), c = cos(angle);
        memset(profile, 0, sizeof(double) * bins);
        for (int i = 0; i < n; i++) {
            int bin = (int) lround(dark[i * 2 + 1] * c - dark[i * 2] * s) + w;
            if (bin >= 0 && bin < bins) {
                profile[bin]++;
            }
        }
        double score = 0;
        for (int i = 0; i < bins; i++) {
            score += profile[i] * profile[i];
        }
        if (score > bestScore + 1e-9) {
            bestScore = score;
            bestAngle = tenth / 10.0;
        }
    }
    free(profile);
    free(dark);
    return (jfloat) bestAngle;
}

JNIEXPORT jstring JNICALL FN(getImagePath)(JNIEnv *env, jclass cls, jobject bitmap, jstring path) {
    if (bitmap == NULL || path == NULL) {
        return NULL;
    }
    jclass streamClass = (*env)->FindClass(env, "java/io/FileOutputStream");
    jobject stream = (*env)->NewObject(env, streamClass,
            (*env)->GetMethodID(env, streamClass, "<init>", "(Ljava/lang/String;)V"), path);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jclass formatClass = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    jobject jpeg = (*env)->GetStaticObjectField(env, formatClass,
            (*env)->GetStaticFieldID(env, formatClass, "JPEG", "Landroid/graphics/Bitmap$CompressFormat;"));
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jboolean written = (*env)->CallBooleanMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "compress",
            "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), jpeg, 100, stream);
    (*env)->CallVoidMethod(env, stream, (*env)->GetMethodID(env, streamClass, "close", "()V"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return written ? path : NULL;
}
