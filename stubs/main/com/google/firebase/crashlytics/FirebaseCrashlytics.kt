// Stands in for Firebase Crashlytics (not served here): keeps the exceptions it is given, sends nothing.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    /** What the app reported, oldest first. */
    val recorded = ArrayList<Throwable>()

    fun recordException(throwable: Throwable) {
        recorded.add(throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        /**
         * This works without a FirebaseApp, while the real getInstance throws
         * IllegalStateException when no default FirebaseApp has been set up.
         */
        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
