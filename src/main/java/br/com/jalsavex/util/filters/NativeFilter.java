/*
 * Wraps a native library named Effects for pixel-level image operations on ARGB int arrays and
 * Bitmaps. The library is loaded once when the class initialises. Each public Native* wrapper
 * calls its private native method, and if that throws anything it reloads the library and calls
 * once more, letting a second failure reach the caller. check() reports whether a load has
 * succeeded, while restoreImage is exposed directly with no retry.
 */
package br.com.jalsavex.util.filters;

import android.graphics.Bitmap;

public class NativeFilter {

    /**
     * Set true only after a successful load and never reset, so it stays true once any load has
     * worked.
     */
    private static boolean loaded = false;

    static {
        // Runs once on class initialisation; a failed load is printed rather than thrown, so the
        // class still initialises and the wrappers' retry path gets another chance to load it.
        loadLibrary();
    }

    private static void loadLibrary(){
        // Catches Throwable because a missing or incompatible library surfaces as an Error such as
        // UnsatisfiedLinkError, not as an Exception.
        try{
            System.loadLibrary("Effects");
            loaded = true;
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    public static boolean check(){
        return loaded;
    }

    public static int NativeFloodEraser(int nX, int nY, int[] pixels, int width, int height, int tolerance, int alpha) {
        try{
            return floodEraser(nX, nY, pixels, width, height, tolerance, alpha);
        }catch(Throwable e){
            System.out.println("NativeFilter.NativeFloodEraser RECUPERANDO CRASH");
            // The repeated call below sits outside any try, so if the reload also fails its error
            // propagates to the caller; the other wrappers follow the same pattern.
            loadLibrary();
            return floodEraser(nX, nY, pixels, width, height, tolerance, alpha);
        }
    }

    private static native int floodEraser(int nX, int nY, int[] pixels, int width, int height, int tolerance, int alpha);

    /**
     * Public and unwrapped, so unlike the Native* methods it gets no reload-and-retry when it
     * throws.
     */
    public static native int restoreImage(int nX, int nY, int[] pixels, int width, int[] reference, int height, int nY1, int nY2, int nY3);

    public static int NativeFloodEraserRadius(int nX, int nY, int[] pixels, int width, int height, int tolerance, int radius, int alpha) {
        try{
            return floodEraserRadius(nX, nY, pixels, width, height, tolerance, radius, alpha);
        }catch(Throwable e){
            System.out.println("NativeFilter.NativeFloodEraser RECUPERANDO CRASH");
            loadLibrary();
            return floodEraserRadius(nX, nY, pixels, width, height, tolerance, radius, alpha);
        }
    }

    private static native int floodEraserRadius(int nX, int nY, int[] pixels, int width, int height, int tolerance, int radius, int alpha);

    private static native int alphaFill(int nX, int nY, int[] pixels, int width, int height, int tolerance, int alpha, int nZ, int nW);

    public static int NativeAlphaFill(int nX, int nY, int[] pixels, int width, int height, int tolerance, int alpha, int nZ, int nW) {
        try{
            return alphaFill(nX,nY,pixels,width,height,tolerance,alpha,nZ,nW);
        }catch(Throwable e){
            System.out.println("NativeFilter.NativeFloodEraser RECUPERANDO CRASH");
            loadLibrary();
            return alphaFill(nX,nY,pixels,width,height,tolerance,alpha,nZ,nW);
        }
    }

    private static native int alphaFillSmooth(int nX, int nY, int[] pixels, int width, int height, int tolerance, int alpha);

    public static int NativeAlphaFillSmooth(int nX, int nY, int[] pixels, int width, int height, int tolerance, int alpha) {
        try{
            return alphaFillSmooth(nX,nY,pixels,width,height,tolerance,alpha);
        }catch(Throwable e){
            System.out.println("NativeFilter.NativeFloodEraser RECUPERANDO CRASH");
            loadLibrary();
            return alphaFillSmooth(nX,nY,pixels,width,height,tolerance,alpha);
        }
    }

    private static native int featherEdges(Bitmap bitmap, double radius);

    private static native int featherEdges2(int width, int height, int[] pixels, int length, double radius, double threshold);

    /**
     * Runs two native passes: featherEdges works on the Bitmap itself, then its pixels are copied
     * into an int array, processed by featherEdges2 and written back with setPixels. Only the
     * first pass's result is returned.
     */
    public static int NativeFeatherEdges(Bitmap bitmap, double radius, double threshold) {
        try{
            long t = System.currentTimeMillis();
            int i = featherEdges(bitmap, radius);
            // Pixels are read after the first pass so the second pass sees its output; a 100x50
            // bitmap gives a 5000-element array copied with a stride of 100.
            int size = bitmap.getWidth() * bitmap.getHeight();
            int pixels[] = new int[size];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            featherEdges2(bitmap.getWidth(), bitmap.getHeight(), pixels, size, radius, threshold);
            bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            System.out.println("NativeFilter.NativeFeatherEdges TEMPO TOTAL : " + (System.currentTimeMillis() - t) + " bmpW " + bitmap.getWidth());
            return i;
        }catch(Throwable e){
            System.out.println("NativeFilter.NativeFloodEraser RECUPERANDO CRASH");
            loadLibrary();
            // The retry repeats both passes from the first one onward, without the timing log.
            int i = featherEdges(bitmap, radius);
            int size = bitmap.getWidth() * bitmap.getHeight();
            int pixels[] = new int[size];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            featherEdges2(bitmap.getWidth(), bitmap.getHeight(), pixels, size, radius, threshold);
            bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            return i;
        }
    }

}
