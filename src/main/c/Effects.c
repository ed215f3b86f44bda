/*
 * The edge smoothing's native part (library "Effects"): NativeFilter.featherEdges and featherEdges2,
 * which NativeFilter.NativeFeatherEdges runs one after the other. Outside the picture counts as
 * transparent, so a cut that fills its bitmap is feathered at the bitmap's border.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

/* Distance (in pixels, 8-connected chamfer 1/sqrt 2) from each pixel to the nearest transparent one. */
static float *distance_to_transparent(const jint *pixels, int w, int h) {
    float *d = malloc(sizeof(float) * (size_t) w * h);
    if (d == NULL) return NULL;
    const float diag = 1.41421356f;
    for (int i = 0; i < w * h; i++) d[i] = ((pixels[i] >> 24) & 0xFF) == 0 ? 0.0f : 1e9f;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int i = y * w + x;
            float best = d[i];
            float left = x > 0 ? d[i - 1] : 0.0f;
            float up = y > 0 ? d[i - w] : 0.0f;
            float upLeft = x > 0 && y > 0 ? d[i - w - 1] : 0.0f;
            float upRight = x < w - 1 && y > 0 ? d[i - w + 1] : 0.0f;
            if (left + 1 < best) best = left + 1;
            if (up + 1 < best) best = up + 1;
            if (upLeft + diag < best) best = upLeft + diag;
            if (upRight + diag < best) best = upRight + diag;
            d[i] = best;
        }
    }
    for (int y = h - 1; y >= 0; y--) {
        for (int x = w - 1; x >= 0; x--) {
            int i = y * w + x;
            float best = d[i];
            float right = x < w - 1 ? d[i + 1] : 0.0f;
            float down = y < h - 1 ? d[i + w] : 0.0f;
            float downRight = x < w - 1 && y < h - 1 ? d[i + w + 1] : 0.0f;
            float downLeft = x > 0 && y < h - 1 ? d[i + w - 1] : 0.0f;
            if (right + 1 < best) best = right + 1;
            if (down + 1 < best) best = down + 1;
            if (downRight + diag < best) best = downRight + diag;
            if (downLeft + diag < best) best = downLeft + diag;
            d[i] = best;
        }
    }
    return d;
}

static jint with_alpha(jint pixel, int alpha) {
    return (jint) (((unsigned int) alpha << 24) | ((unsigned int) pixel & 0x00FFFFFFu));
}

/*
 * Fades the alpha of the pixels within `radius` of the transparent area: a pixel whose centre lies
 * d pixels from the nearest transparent pixel keeps (d - 0.5) / radius of its alpha. Returns how
 * many pixels changed.
 */
JNIEXPORT jint JNICALL
Java_br_com_jalsavex_util_filters_NativeFilter_featherEdges(JNIEnv *env, jclass cls, jobject bitmap, jdouble radius) {
    if (bitmap == NULL || radius <= 0) return 0;
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
    jint w = (*env)->CallIntMethod(env, bitmap, getWidth);
    jint h = (*env)->CallIntMethod(env, bitmap, getHeight);
    if (w <= 0 || h <= 0) return 0;
    jintArray array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) return 0;
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return 0;
    jint *pixels = (*env)->GetIntArrayElements(env, array, NULL);
    float *d = distance_to_transparent(pixels, w, h);
    int changed = 0;
    if (d != NULL) {
        for (int i = 0; i < w * h; i++) {
            int alpha = (pixels[i] >> 24) & 0xFF;
            double keep = (d[i] - 0.5) / radius;
            if (alpha == 0 || keep >= 1.0) continue;
            int faded = (int) lround(alpha * (keep < 0 ? 0 : keep));
            if (faded != alpha) {
                pixels[i] = with_alpha(pixels[i], faded);
                changed++;
            }
        }
        free(d);
    }
    (*env)->ReleaseIntArrayElements(env, array, pixels, 0);
    (*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, array);
    return changed;
}

/*
 * Softens the edge's steps: each pixel's alpha becomes the lower of its own and the mean alpha of the
 * square of side 2 * threshold + 1 around it (outside the picture counting as transparent), so the
 * edge only fades inwards. `radius` is the first pass's and is not needed here. Returns how many
 * pixels changed.
 */
JNIEXPORT jint JNICALL
Java_br_com_jalsavex_util_filters_NativeFilter_featherEdges2(JNIEnv *env, jclass cls, jint w, jint h, jintArray pixelArray,
                                                             jint length, jdouble radius, jdouble threshold) {
    int r = (int) threshold;
    if (r <= 0 || w <= 0 || h <= 0 || length < w * h || (*env)->GetArrayLength(env, pixelArray) < length) return 0;
    jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
    /* Summed-area table of the alpha, one row and column larger. */
    long *sum = calloc((size_t) (w + 1) * (h + 1), sizeof(long));
    if (pixels == NULL || sum == NULL) {
        free(sum);
        if (pixels != NULL) (*env)->ReleaseIntArrayElements(env, pixelArray, pixels, JNI_ABORT);
        return 0;
    }
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            sum[(y + 1) * (w + 1) + x + 1] = ((pixels[y * w + x] >> 24) & 0xFF) + sum[y * (w + 1) + x + 1]
                                             + sum[(y + 1) * (w + 1) + x] - sum[y * (w + 1) + x];
        }
    }
    long area = (long) (2 * r + 1) * (2 * r + 1);
    int changed = 0;
    for (int y = 0; y < h; y++) {
        int y0 = y - r < 0 ? 0 : y - r, y1 = y + r + 1 > h ? h : y + r + 1;
        for (int x = 0; x < w; x++) {
            int i = y * w + x;
            int alpha = (pixels[i] >> 24) & 0xFF;
            if (alpha == 0) continue;
            int x0 = x - r < 0 ? 0 : x - r, x1 = x + r + 1 > w ? w : x + r + 1;
            long total = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
            int mean = (int) (total / area);
            if (mean < alpha) {
                pixels[i] = with_alpha(pixels[i], mean);
                changed++;
            }
        }
    }
    free(sum);
    (*env)->ReleaseIntArrayElements(env, pixelArray, pixels, 0);
    return changed;
}
