/*
 * Stand-in for libnorletia, the Office Lens native library behind
 * com.microsoft.ai.OfficeLensProductivity (not to be had here). It follows the contract the
 * Java callers set: handles from InstanceNewJava; quads cross the boundary normalised to
 * 0..1 as TL, TR, BR, BL; non-negative returns mean success.
 * Page detection: a bright page on a darker ground, grown as a region from the centre (or
 * the hint / the point SetCenter gave) over text and rules bridged by a closing, and reduced
 * to its four extreme corners.
 */
#include "common.h"

#define MAX_INSTANCES 16
#define DETECT_SIDE 320

typedef struct {
    int interpolation;
    double frameRadiusLimit;
    int edgePixels;
    int hasCenter;
    float centerX, centerY;
    int hasLast;
    float last[8];
} Instance;

static Instance instances[MAX_INSTANCES];
static int instanceCount = 0;

static Instance *instance_of(jint handle) {
    return handle >= 0 && handle < instanceCount ? &instances[handle] : NULL;
}

#define FN(name) Java_com_microsoft_ai_OfficeLensProductivity_##name

JNIEXPORT jint JNICALL FN(InstanceNewJava)(JNIEnv *env, jobject self) {
    if (instanceCount == MAX_INSTANCES) {
        return -1;
    }
    memset(&instances[instanceCount], 0, sizeof(Instance));
    instances[instanceCount].interpolation = 1;
    return instanceCount++;
}

JNIEXPORT jint JNICALL FN(SetInterpolationType)(JNIEnv *env, jobject self, jint handle, jint type) {
    Instance *in = instance_of(handle);
    if (in == NULL || type < 0 || type >= 12) {
        return -1;
    }
    in->interpolation = type;
    return 0;
}

JNIEXPORT jint JNICALL FN(SetFrameRadiusLimit)(JNIEnv *env, jobject self, jint handle, jdouble limit) {
    Instance *in = instance_of(handle);
    if (in == NULL || limit < 0) {
        return -1;
    }
    in->frameRadiusLimit = limit;
    return 0;
}

JNIEXPORT jint JNICALL FN(SetNumberOfEdgePixels)(JNIEnv *env, jobject self, jint handle, jint count) {
    Instance *in = instance_of(handle);
    if (in == NULL || count < 1) {
        return -1;
    }
    in->edgePixels = count;
    return 0;
}

JNIEXPORT jint JNICALL FN(Reset)(JNIEnv *env, jobject self, jint handle) {
    Instance *in = instance_of(handle);
    if (in == NULL) {
        return -1;
    }
    in->hasLast = 0;
    in->hasCenter = 0;
    return 0;
}

JNIEXPORT jint JNICALL FN(SetCenter)(JNIEnv *env, jobject self, jint handle, jfloat x, jfloat y, jfloat width, jfloat height) {
    Instance *in = instance_of(handle);
    if (in == NULL || width <= 0 || height <= 0) {
        return -1;
    }
    in->centerX = x / width;
    in->centerY = y / height;
    in->hasCenter = 1;
    return 0;
}

/*
 * Grey-level closing of the plane (the largest, then the smallest value over a square of
 * radius r): ink, rules and text thinner than 2r + 1 take the paper's level around them.
 */
static void close_plane(unsigned char *plane, int w, int h, int r) {
    unsigned char *other = malloc((size_t) w * h);
    for (int pass = 0; pass < 4; pass++) {
        int vertical = pass % 2, largest = pass < 2;
        unsigned char *from = vertical ? other : plane, *to = vertical ? plane : other;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = largest ? 0 : 255;
                for (int d = -r; d <= r; d++) {
                    int xx = vertical ? x : x + d, yy = vertical ? y + d : y;
                    if (xx >= 0 && yy >= 0 && xx < w && yy < h) {
                        int s = from[yy * w + xx];
                        if (largest ? s > v : s < v) {
                            v = s;
                        }
                    }
                }
                to[y * w + x] = (unsigned char) v;
            }
        }
    }
    free(other);
}

/*
 * Finds the page in a luma plane, growing the bright region from the seed (normalised) once
 * ink thinner than a few percent of the frame is bridged. Writes the quad normalised as TL,
 * TR, BR, BL into quad and returns 1, or 0 for no page.
 */
static int detect_page(unsigned char *plane, int w, int h, float seedX, float seedY, float quad[8]) {
    close_plane(plane, w, h, (w > h ? w : h) / 64 + 1);
    double darkMean, brightMean;
    int threshold = otsu_threshold(plane, w * h, &darkMean, &brightMean);
    int sx = (int) (seedX * w), sy = (int) (seedY * h);
    if (brightMean - darkMean < 40 || sx < 0 || sy < 0 || sx >= w || sy >= h || plane[sy * w + sx] <= threshold) {
        return 0;
    }
    unsigned char *seen = calloc((size_t) w * h, 1);
    int *queue = malloc(sizeof(int) * w * h);
    int head = 0, tail = 0;
    queue[tail++] = sy * w + sx;
    seen[sy * w + sx] = 1;
    float best[4] = {1e9f, -1e9f, -1e9f, 1e9f}; /* min x+y, max x-y, max x+y, min x-y */
    int bestAt[4][2] = {{0}};
    while (head < tail) {
        int p = queue[head++];
        int x = p % w, y = p / w;
        float sum = (float) x + y, diff = (float) x - y;
        if (sum < best[0]) { best[0] = sum; bestAt[0][0] = x; bestAt[0][1] = y; }
        if (diff > best[1]) { best[1] = diff; bestAt[1][0] = x; bestAt[1][1] = y; }
        if (sum > best[2]) { best[2] = sum; bestAt[2][0] = x; bestAt[2][1] = y; }
        if (diff < best[3]) { best[3] = diff; bestAt[3][0] = x; bestAt[3][1] = y; }
        int next[4] = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
        for (int i = 0; i < 4; i++) {
            if (next[i] >= 0 && !seen[next[i]] && plane[next[i]] > threshold) {
                seen[next[i]] = 1;
                queue[tail++] = next[i];
            }
        }
    }
    free(seen);
    free(queue);
    /* a region that fills (nearly) the whole frame or is tiny is no page */
    if (tail < w * h / 50 || tail > w * h * 95 / 100) {
        return 0;
    }
    /* corners at pixel edges: TL, TR, BR, BL */
    const int edge[4][2] = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
    for (int i = 0; i < 4; i++) {
        quad[i * 2] = (float) (bestAt[i][0] + edge[i][0]) / w;
        quad[i * 2 + 1] = (float) (bestAt[i][1] + edge[i][1]) / h;
    }
    return 1;
}

static void seed_of(Instance *in, float *x, float *y) {
    *x = in->hasCenter ? in->centerX : 0.5f;
    *y = in->hasCenter ? in->centerY : 0.5f;
}

static void put_quad(JNIEnv *env, jfloatArray out[8], int index, const float quad[8]) {
    for (int i = 0; i < 8; i++) {
        (*env)->SetFloatArrayRegion(env, out[i], index, 1, &quad[i]);
    }
}

JNIEXPORT jint JNICALL FN(GetCroppingQuad)(JNIEnv *env, jobject self, jint handle, jobject bitmap,
        jfloatArray tlX, jfloatArray tlY, jfloatArray trX, jfloatArray trY,
        jfloatArray brX, jfloatArray brY, jfloatArray blX, jfloatArray blY,
        jfloat hTlX, jfloat hTlY, jfloat hTrX, jfloat hTrY, jfloat hBrX, jfloat hBrY, jfloat hBlX, jfloat hBlY,
        jint maxCount, jdouble radiusLimit, jintArray count) {
    Instance *in = instance_of(handle);
    int width, height;
    if (in == NULL || maxCount < 1) {
        return -1;
    }
    jint *pixels = bitmap_pixels(env, bitmap, &width, &height);
    if (pixels == NULL) {
        return -2;
    }
    int w, h, step;
    unsigned char *plane = luma_plane(pixels, NULL, width, height, DETECT_SIDE, &w, &h, &step);
    free(pixels);
    float seedX, seedY;
    float hint = hTlX + hTlY + hTrX + hTrY + hBrX + hBrY + hBlX + hBlY;
    if (hint != 0) {
        seedX = (hTlX + hTrX + hBrX + hBlX) / 4 / width;
        seedY = (hTlY + hTrY + hBrY + hBlY) / 4 / height;
    } else {
        seed_of(in, &seedX, &seedY);
    }
    float quad[8];
    jint found = detect_page(plane, w, h, seedX, seedY, quad);
    free(plane);
    if (found) {
        jfloatArray out[8] = {tlX, tlY, trX, trY, brX, brY, blX, blY};
        put_quad(env, out, 0, quad);
    }
    (*env)->SetIntArrayRegion(env, count, 0, 1, &found);
    return 0;
}

JNIEXPORT jint JNICALL FN(getLiveEdgeQuad)(JNIEnv *env, jobject self, jint handle, jbyteArray data, jint width, jint height,
        jfloatArray tlX, jfloatArray tlY, jfloatArray trX, jfloatArray trY,
        jfloatArray brX, jfloatArray brY, jfloatArray blX, jfloatArray blY, jbooleanArray frameLocked) {
    Instance *in = instance_of(handle);
    if (in == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, data) < width * height) {
        return -1;
    }
    /* the luma plane of the NV21 frame, reduced like a bitmap's */
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int w, h, step;
    unsigned char *plane = luma_plane(NULL, bytes, width, height, DETECT_SIDE, &w, &h, &step);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    float seedX, seedY, quad[8] = {0};
    seed_of(in, &seedX, &seedY);
    int found = detect_page(plane, w, h, seedX, seedY, quad);
    free(plane);
    jboolean locked = JNI_FALSE;
    if (found && in->hasLast) {
        /* locked while every corner stays within the radius limit (percent of the diagonal) */
        double diagonal = hypot(width, height), moved = 0;
        for (int i = 0; i < 4; i++) {
            double d = hypot((quad[i * 2] - in->last[i * 2]) * width, (quad[i * 2 + 1] - in->last[i * 2 + 1]) * height);
            moved = d > moved ? d : moved;
        }
        locked = moved * 100 / diagonal <= in->frameRadiusLimit ? JNI_TRUE : JNI_FALSE;
    }
    in->hasLast = found;
    memcpy(in->last, quad, sizeof(quad));
    jfloatArray out[8] = {tlX, tlY, trX, trY, brX, brY, blX, blY};
    put_quad(env, out, 0, quad);
    (*env)->SetBooleanArrayRegion(env, frameLocked, 0, 1, &locked);
    return 0;
}

/* Samples the source at (x, y): nearest for interpolation 0, bilinear otherwise. */
static jint sample(const jint *pixels, int width, int height, float x, float y, int interpolation) {
    if (interpolation == 0) {
        int ix = (int) x, iy = (int) y;
        ix = ix < 0 ? 0 : (ix >= width ? width - 1 : ix);
        iy = iy < 0 ? 0 : (iy >= height ? height - 1 : iy);
        return pixels[iy * width + ix];
    }
    x -= 0.5f;
    y -= 0.5f;
    int x0 = (int) floorf(x), y0 = (int) floorf(y);
    float fx = x - x0, fy = y - y0;
    int xs[2] = {x0 < 0 ? 0 : (x0 >= width ? width - 1 : x0), x0 + 1 < 0 ? 0 : (x0 + 1 >= width ? width - 1 : x0 + 1)};
    int ys[2] = {y0 < 0 ? 0 : (y0 >= height ? height - 1 : y0), y0 + 1 < 0 ? 0 : (y0 + 1 >= height ? height - 1 : y0 + 1)};
    jint result = 0;
    for (int shift = 0; shift < 32; shift += 8) {
        float top = ((pixels[ys[0] * width + xs[0]] >> shift) & 0xff) * (1 - fx) + ((pixels[ys[0] * width + xs[1]] >> shift) & 0xff) * fx;
        float bottom = ((pixels[ys[1] * width + xs[0]] >> shift) & 0xff) * (1 - fx) + ((pixels[ys[1] * width + xs[1]] >> shift) & 0xff) * fx;
        result |= (jint) ((unsigned) clamp255((int) (top * (1 - fy) + bottom * fy + 0.5f)) << shift);
    }
    return result;
}

/*
 * Warps the part of the bitmap in holder[0] inside the quad (pixels, TL TR BR BL) into a new
 * bitmap sized from the quad's edge lengths. With curve (4 edges of n points each, normalised:
 * top TL->TR, right TR->BR, bottom BL->BR, left TL->BL) the edges follow the curve (Coons
 * patch); without, the quad is mapped by its perspective transform.
 */
static jint warp(JNIEnv *env, Instance *in, jobjectArray holder, const float q[8], const float *curve, int curvePoints) {
    int width, height;
    jobject bitmap = (*env)->GetObjectArrayElement(env, holder, 0);
    jint *pixels = bitmap == NULL ? NULL : bitmap_pixels(env, bitmap, &width, &height);
    if (pixels == NULL) {
        return -2;
    }
    float p[8];
    for (int i = 0; i < 8; i++) {
        p[i] = q[i] * (i % 2 == 0 ? width : height);
    }
    double top = hypot(p[2] - p[0], p[3] - p[1]), bottom = hypot(p[4] - p[6], p[5] - p[7]);
    double left = hypot(p[6] - p[0], p[7] - p[1]), right = hypot(p[4] - p[2], p[5] - p[3]);
    int outW = (int) lround(top > bottom ? top : bottom), outH = (int) lround(left > right ? left : right);
    if (outW < 1 || outH < 1) {
        free(pixels);
        return -3;
    }
    /* square-to-quad projective map: (0,0) TL, (1,0) TR, (1,1) BR, (0,1) BL */
    double dx1 = p[2] - p[4], dx2 = p[6] - p[4], dx3 = p[0] - p[2] + p[4] - p[6];
    double dy1 = p[3] - p[5], dy2 = p[7] - p[5], dy3 = p[1] - p[3] + p[5] - p[7];
    double det = dx1 * dy2 - dx2 * dy1, g = 0, hh = 0;
    if (det != 0 && (dx3 != 0 || dy3 != 0)) {
        g = (dx3 * dy2 - dx2 * dy3) / det;
        hh = (dx1 * dy3 - dx3 * dy1) / det;
    }
    double a = p[2] - p[0] + g * p[2], b = p[6] - p[0] + hh * p[6];
    double d = p[3] - p[1] + g * p[3], e = p[7] - p[1] + hh * p[7];
    jint *out = malloc(sizeof(jint) * outW * outH);
    for (int y = 0; y < outH; y++) {
        double v = (y + 0.5) / outH;
        for (int x = 0; x < outW; x++) {
            double u = (x + 0.5) / outW, sx, sy;
            if (curve != NULL) {
                /* Coons patch over the four sampled edges */
                double fu = u * (curvePoints - 1), fv = v * (curvePoints - 1);
                int iu = (int) fu < curvePoints - 1 ? (int) fu : curvePoints - 2, iv = (int) fv < curvePoints - 1 ? (int) fv : curvePoints - 2;
                double tu = fu - iu, tv = fv - iv, edgeAt[4][2];
                for (int k = 0; k < 4; k++) {
                    int i0 = k % 2 == 0 ? iu : iv;
                    double t = k % 2 == 0 ? tu : tv;
                    const float *c = curve + (k * curvePoints + i0) * 2;
                    edgeAt[k][0] = (c[0] * (1 - t) + c[2] * t) * width;
                    edgeAt[k][1] = (c[1] * (1 - t) + c[3] * t) * height;
                }
                /* edges: 0 top(u), 1 right(v), 2 bottom(u), 3 left(v) */
                sx = (1 - v) * edgeAt[0][0] + v * edgeAt[2][0] + (1 - u) * edgeAt[3][0] + u * edgeAt[1][0]
                     - ((1 - u) * (1 - v) * p[0] + u * (1 - v) * p[2] + u * v * p[4] + (1 - u) * v * p[6]);
                sy = (1 - v) * edgeAt[0][1] + v * edgeAt[2][1] + (1 - u) * edgeAt[3][1] + u * edgeAt[1][1]
                     - ((1 - u) * (1 - v) * p[1] + u * (1 - v) * p[3] + u * v * p[5] + (1 - u) * v * p[7]);
            } else {
                double z = g * u + hh * v + 1;
                sx = (a * u + b * v + p[0]) / z;
                sy = (d * u + e * v + p[1]) / z;
            }
            out[y * outW + x] = sample(pixels, width, height, (float) sx, (float) sy, in->interpolation);
        }
    }
    free(pixels);
    jobject result = new_bitmap(env, out, outW, outH);
    free(out);
    if (result == NULL) {
        return -4;
    }
    (*env)->SetObjectArrayElement(env, holder, 0, result);
    return 0;
}

JNIEXPORT jint JNICALL FN(CropImage)(JNIEnv *env, jobject self, jint handle, jobjectArray holder,
        jfloat tlX, jfloat tlY, jfloat trX, jfloat trY, jfloat brX, jfloat brY, jfloat blX, jfloat blY) {
    Instance *in = instance_of(handle);
    float q[8] = {tlX, tlY, trX, trY, brX, brY, blX, blY};
    return in == NULL ? -1 : warp(env, in, holder, q, NULL, 0);
}

JNIEXPORT jint JNICALL FN(CropCurvedImage)(JNIEnv *env, jobject self, jint handle, jobjectArray holder,
        jfloat tlX, jfloat tlY, jfloat trX, jfloat trY, jfloat brX, jfloat brY, jfloat blX, jfloat blY,
        jfloatArray curvedEdges, jint length) {
    Instance *in = instance_of(handle);
    float q[8] = {tlX, tlY, trX, trY, brX, brY, blX, blY};
    int points = length / 8;
    if (in == NULL || length % 8 != 0 || points < 2 || (*env)->GetArrayLength(env, curvedEdges) < length) {
        return -1;
    }
    float *curve = malloc(sizeof(float) * length);
    (*env)->GetFloatArrayRegion(env, curvedEdges, 0, length, curve);
    jint status = warp(env, in, holder, q, curve, points);
    free(curve);
    return status;
}

/*
 * Background light of a luma plane: the bright (paper) level per cell, smoothed, and read
 * back per pixel with bilinear interpolation.
 */
static unsigned char *background(const unsigned char *luma, int width, int height) {
    int cell = (width > height ? width : height) / 16;
    cell = cell < 8 ? 8 : cell;
    int cw = (width + cell - 1) / cell, ch = (height + cell - 1) / cell;
    float *level = malloc(sizeof(float) * cw * ch);
    for (int cy = 0; cy < ch; cy++) {
        for (int cx = 0; cx < cw; cx++) {
            int histogram[256] = {0}, n = 0;
            for (int y = cy * cell; y < (cy + 1) * cell && y < height; y++) {
                for (int x = cx * cell; x < (cx + 1) * cell && x < width; x++) {
                    histogram[luma[y * width + x]]++;
                    n++;
                }
            }
            int v = 255, seen = 0;
            while (v > 0 && (seen += histogram[v]) < n / 10) {
                v--;
            }
            level[cy * cw + cx] = v;
        }
    }
    /* cells that are all ink take their brightest neighbour */
    float *smooth = malloc(sizeof(float) * cw * ch);
    for (int cy = 0; cy < ch; cy++) {
        for (int cx = 0; cx < cw; cx++) {
            float m = level[cy * cw + cx];
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int x = cx + dx, y = cy + dy;
                    if (x >= 0 && y >= 0 && x < cw && y < ch && level[y * cw + x] > m) {
                        m = level[y * cw + x];
                    }
                }
            }
            smooth[cy * cw + cx] = m;
        }
    }
    unsigned char *result = malloc((size_t) width * height);
    for (int y = 0; y < height; y++) {
        float fy = (y + 0.5f) / cell - 0.5f;
        int y0 = fy < 0 ? 0 : (int) fy, y1 = y0 + 1 < ch ? y0 + 1 : y0;
        float ty = fy < 0 ? 0 : fy - y0;
        for (int x = 0; x < width; x++) {
            float fx = (x + 0.5f) / cell - 0.5f;
            int x0 = fx < 0 ? 0 : (int) fx, x1 = x0 + 1 < cw ? x0 + 1 : x0;
            float tx = fx < 0 ? 0 : fx - x0;
            float v = (smooth[y0 * cw + x0] * (1 - tx) + smooth[y0 * cw + x1] * tx) * (1 - ty)
                      + (smooth[y1 * cw + x0] * (1 - tx) + smooth[y1 * cw + x1] * tx) * ty;
            result[y * width + x] = (unsigned char) (v < 1 ? 1 : v);
        }
    }
    free(level);
    free(smooth);
    return result;
}

JNIEXPORT jint JNICALL FN(CleanupImage)(JNIEnv *env, jobject self, jint handle, jobject bitmap, jint type) {
    if (instance_of(handle) == NULL || (type != 0 && type != 2 && type != 3)) {
        return -1;
    }
    if (type == 0) {
        return 0;
    }
    int width, height;
    jint *pixels = bitmap_pixels(env, bitmap, &width, &height);
    if (pixels == NULL) {
        return -2;
    }
    unsigned char *luma = malloc((size_t) width * height);
    for (int i = 0; i < width * height; i++) {
        luma[i] = (unsigned char) luma_of(pixels[i]);
    }
    unsigned char *light = background(luma, width, height);
    for (int i = 0; i < width * height; i++) {
        float gain = 255.0f / light[i];
        jint alpha = pixels[i] & (jint) 0xff000000u;
        if (type == 2) {
            /* document: grey paper evened to white, ink darkened */
            float v = luma[i] * gain / 255.0f;
            int out = v >= 0.85f ? 255 : clamp255((int) (255 * powf(v / 0.85f, 2.0f)));
            pixels[i] = alpha | (out << 16) | (out << 8) | out;
        } else {
            /* whiteboard: white ground, strokes keep their colour */
            int r = clamp255((int) (((pixels[i] >> 16) & 0xff) * gain));
            int g = clamp255((int) (((pixels[i] >> 8) & 0xff) * gain));
            int b = clamp255((int) ((pixels[i] & 0xff) * gain));
            if (r > 230 && g > 230 && b > 230) {
                r = g = b = 255;
            }
            pixels[i] = alpha | (r << 16) | (g << 8) | b;
        }
    }
    int status = set_bitmap_pixels(env, bitmap, pixels, width, height);
    free(luma);
    free(light);
    free(pixels);
    return status == 0 ? 0 : -3;
}

/*
 * Long edge runs: horizontal ones where the luma changes across rows, vertical ones where it
 * changes across columns, at least a quarter of the side; an edge seen on the next row or
 * column again is kept once.
 */
static int find_lines(const unsigned char *plane, int w, int h, int step, int vertical, float *out, int max) {
    int along = vertical ? h : w, across = vertical ? w : h, found = 0;
    int *keptAt = malloc(sizeof(int) * along);
    for (int a = 0; a < along; a++) {
        keptAt[a] = -2;
    }
#define AT(a, c) (vertical ? plane[(a) * w + (c)] : plane[(c) * w + (a)])
    for (int c = 1; c < across - 1 && found < max; c++) {
        int start = -1, gap = 0;
        for (int a = 0; a <= along; a++) {
            int edge = a < along && abs(AT(a, c + 1) - AT(a, c - 1)) > 40;
            if (edge) {
                if (start < 0) start = a;
                gap = 0;
            } else if (start >= 0 && (++gap > 2 || a == along)) {
                int end = a - gap + 1;
                if (end - start >= along / 4 && keptAt[(start + end) / 2] < c - 1 && found < max) {
                    float p = (c + 0.5f) * step;
                    float *seg = out + found * 4;
                    seg[0] = vertical ? p : start * step;
                    seg[1] = vertical ? start * step : p;
                    seg[2] = vertical ? p : end * step;
                    seg[3] = vertical ? end * step : p;
                    found++;
                    for (int k = start; k < end; k++) {
                        keptAt[k] = c;
                    }
                }
                start = -1;
                gap = 0;
            }
        }
    }
#undef AT
    free(keptAt);
    return found;
}

JNIEXPORT jint JNICALL FN(GetLines)(JNIEnv *env, jobject self, jint handle, jobject bitmap,
        jfloatArray horizontal, jfloatArray vertical, jintArray horizontalCount, jintArray verticalCount, jint max) {
    int width, height;
    if (instance_of(handle) == NULL || max < 0 || (*env)->GetArrayLength(env, horizontal) < max * 4
        || (*env)->GetArrayLength(env, vertical) < max * 4) {
        return -1;
    }
    jint *pixels = bitmap_pixels(env, bitmap, &width, &height);
    if (pixels == NULL) {
        return -2;
    }
    int w, h, step;
    unsigned char *plane = luma_plane(pixels, NULL, width, height, DETECT_SIDE, &w, &h, &step);
    free(pixels);
    float *lines = malloc(sizeof(float) * (max * 4 + 1));
    jint count = find_lines(plane, w, h, step, 0, lines, max);
    (*env)->SetFloatArrayRegion(env, horizontal, 0, count * 4, lines);
    (*env)->SetIntArrayRegion(env, horizontalCount, 0, 1, &count);
    count = find_lines(plane, w, h, step, 1, lines, max);
    (*env)->SetFloatArrayRegion(env, vertical, 0, count * 4, lines);
    (*env)->SetIntArrayRegion(env, verticalCount, 0, 1, &count);
    free(lines);
    free(plane);
    return 0;
}
