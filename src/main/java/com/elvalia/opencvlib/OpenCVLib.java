/*
 * Loads the native lsFilter library when the class initializes and declares its contour extraction
 * call on a bitmap.
 */
package com.elvalia.opencvlib;

import android.graphics.Bitmap;

public class OpenCVLib {

    static{
        try
        {
            System.loadLibrary("lsFilter");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static native Object[] getContours(Bitmap bitmapSrc);
}
