/*
 * Sets up process-wide state at app start: a global RxJava error handler, a separate WebView data
 * directory for non-main processes, then app and ad initialization.
 */
package com.dalneren.cut.paste.photo;

import io.reactivex.plugins.RxJavaPlugins;

import utils.AppInitializer;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import ads.AdHelper;

public class CutPasteApplication extends Application {
   @Override
   public void onCreate() {
      super.onCreate();
      // Without a global handler, RxJava 2 crashes the process on errors it cannot deliver.
      RxJavaPlugins.setErrorHandler(e -> ignoreError(e));

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         String processName = Application.getProcessName();
         String packageName = getPackageName();
         if (!packageName.equals(processName)) {
            // WebView needs a distinct data directory per process from Android P on, and this must
            // run before the process first uses WebView.
            WebView.setDataDirectorySuffix(processName);
         }
      }
      AppInitializer.init(this);
      AdHelper.initialize(this);
   }

   // Errors passed to the global handler are deliberately swallowed.
   private static void ignoreError(Throwable t) throws Exception {
   }
}
