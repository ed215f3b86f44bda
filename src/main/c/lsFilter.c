/*
 * The selection's outline (library "lsFilter"): OpenCVLib.getContours.
 */
#include <jni.h>
#include <stdlib.h>

static const int DX[8] = {-1, -1, 0, 1, 1, 1, 0, -1};
static const int DY[8] = {0, -1, -1, -1, 0, 1, 1, 1};

static int opaque_at(const unsigned char *opaque, int w, int h, int x, int y) {
    return x >= 0 && y >= 0 && x < w && y < h && opaque[y * w + x];
}

/* Marks every pixel 8-connected to `start` as seen. */
static void label(const unsigned char *opaque, unsigned char *seen, int *stack, int w, int h, int start) {
    int top = 0;
    stack[top++] = start;
    seen[start] = 1;
    while (top > 0) {
        int i = stack[--top], x = i % w, y = i / w;
        for (int d = 0; d < 8; d++) {
            int nx = x + DX[d], ny = y + DY[d];
            if (opaque_at(opaque, w, h, nx, ny) && !seen[ny * w + nx]) {
                seen[ny * w + nx] = 1;
                stack[top++] = ny * w + nx;
            }
        }
    }
}

/*
 * Traces the outer boundary of the region whose top-left pixel is `start` (Moore neighbour tracing),
 * keeping only the points where the direction turns. Writes x,y pairs into out; returns the point count.
 */
static int trace(const unsigned char *opaque, int w, int h, int start, int *out, int capacity) {
    int sx = start % w, sy = start / w;
    int px = sx, py = sy, back = 0, count = 0, first = -1;
    int *dirs = out + 2 * capacity;  /* the move into each point, after the points */
    for (long steps = 0; steps < 4L * w * h + 8; steps++) {
        int k, d = 0;
        for (k = 1; k <= 8; k++) {
            d = (back + k) % 8;
            if (opaque_at(opaque, w, h, px + DX[d], py + DY[d])) break;
        }
        if (k > 8) break;  /* a single pixel */
        if (px == sx && py == sy) {
            if (first == d) break;
            if (first < 0) first = d;
        }
        int cx = px + DX[(back + k - 1) % 8], cy = py + DY[(back + k - 1) % 8];
        px += DX[d];
        py += DY[d];
        for (int e = 0; e < 8; e++) if (px + DX[e] == cx && py + DY[e] == cy) back = e;
        if (count < capacity) {
            out[count * 2] = px;
            out[count * 2 + 1] = py;
            dirs[count] = d;
            count++;
        }
    }
    if (count == 0) {
        out[0] = sx;
        out[1] = sy;
        return 1;
    }
    int kept = 0;
    for (int i = 0; i < count; i++) {
        int out_dir = dirs[(i + 1) % count];
        if (dirs[i] != out_dir || count < 3) {
            out[kept * 2] = out[i * 2];
            out[kept * 2 + 1] = out[i * 2 + 1];
            kept++;
        }
    }
    return kept;
}

/* The outlines of the bitmap's opaque regions (alpha of 128 or more), each an int[] of x,y pairs. */
JNIEXPORT jobjectArray JNICALL
Java_com_elvalia_opencvlib_OpenCVLib_getContours(JNIEnv *env, jclass cls, jobject bitmap) {
    jclass intArrayClass = (*env)->FindClass(env, "[I");
    if (bitmap == NULL) return (*env)->NewObjectArray(env, 0, intArrayClass, NULL);
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    int w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    if (w <= 0 || h <= 0) return (*env)->NewObjectArray(env, 0, intArrayClass, NULL);
    jintArray pixelArray = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V"),
                           pixelArray, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return NULL;

    size_t n = (size_t) w * h;
    unsigned char *opaque = malloc(n), *seen = calloc(n, 1);
    int *stack = malloc(sizeof(int) * n);
    int capacity = 4 * (w + h) + 2 * (int) n;
    int *points = malloc(sizeof(int) * 3 * (size_t) capacity);
    jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
    for (size_t i = 0; i < n; i++) opaque[i] = ((unsigned int) pixels[i] >> 24) >= 128;
    (*env)->ReleaseIntArrayElements(env, pixelArray, pixels, JNI_ABORT);

    int found = 0, room = 16;
    jintArray *contours = malloc(sizeof(jintArray) * room);
    for (size_t i = 0; i < n; i++) {
        if (!opaque[i] || seen[i]) continue;
        label(opaque, seen, stack, w, h, (int) i);
        int count = trace(opaque, w, h, (int) i, points, capacity);
        jintArray contour = (*env)->NewIntArray(env, count * 2);
        (*env)->SetIntArrayRegion(env, contour, 0, count * 2, points);
        if (found == room) contours = realloc(contours, sizeof(jintArray) * (room *= 2));
        contours[found++] = contour;
    }
    jobjectArray result = (*env)->NewObjectArray(env, found, intArrayClass, NULL);
    for (int i = 0; i < found; i++) {
        (*env)->SetObjectArrayElement(env, result, i, contours[i]);
        (*env)->DeleteLocalRef(env, contours[i]);
    }
    free(contours);
    free(points);
    free(stack);
    free(seen);
    free(opaque);
    return result;
}
