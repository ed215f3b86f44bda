/*
 * The auto-eraser's native part (library "autoeraser"): AutoEraserNativeWrapper.floodEraser.
 */
#include <jni.h>
#include <stdlib.h>

static int channel_distance(jint a, jint b) {
    int d = 0;
    for (int shift = 0; shift <= 16; shift += 8) {
        int c = abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF));
        if (c > d) d = c;
    }
    return d;
}

/*
 * Floods from (x, y) over the 4-connected pixels whose colour is within `threshold` (largest channel
 * difference) of the seed's colour, writes fillColor into them and returns how many were written.
 */
JNIEXPORT jint JNICALL
Java_com_dalneren_cut_paste_photo_autoeraser_AutoEraserNativeWrapper_floodEraser(
        JNIEnv *env, jobject thiz, jint x, jint y, jintArray pixelArray, jint w, jint h,
        jint threshold, jint fillColor) {
    if (x < 0 || y < 0 || x >= w || y >= h || w <= 0 || h <= 0) return 0;
    if ((*env)->GetArrayLength(env, pixelArray) < (jsize) w * h) return 0;
    jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
    unsigned char *seen = calloc((size_t) w * h, 1);
    int *stack = malloc(sizeof(int) * (size_t) w * h);
    if (pixels == NULL || seen == NULL || stack == NULL) {
        free(seen);
        free(stack);
        if (pixels != NULL) (*env)->ReleaseIntArrayElements(env, pixelArray, pixels, JNI_ABORT);
        return 0;
    }
    jint seed = pixels[y * w + x];
    int top = 0, count = 0;
    stack[top++] = y * w + x;
    seen[y * w + x] = 1;
    while (top > 0) {
        int i = stack[--top];
        pixels[i] = fillColor;
        count++;
        int px = i % w, py = i / w;
        int next[4] = {px > 0 ? i - 1 : -1, px < w - 1 ? i + 1 : -1, py > 0 ? i - w : -1, py < h - 1 ? i + w : -1};
        for (int k = 0; k < 4; k++) {
            int n = next[k];
            if (n >= 0 && !seen[n] && channel_distance(pixels[n], seed) <= threshold) {
                seen[n] = 1;
                stack[top++] = n;
            }
        }
    }
    free(seen);
    free(stack);
    (*env)->ReleaseIntArrayElements(env, pixelArray, pixels, 0);
    return count;
}
