package Z1

import android.app.Application

/**
 * What the app sets up once per process, before any screen: the application that parts living outside a
 * screen (settings, databases) read their context from.
 */
object AppInitializer {

    lateinit var application: Application
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }
}
