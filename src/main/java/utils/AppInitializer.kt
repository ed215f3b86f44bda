package utils

import android.app.Application
import com.dalneren.cut.paste.photo.ui.activities.MainActivity
import com.telriro.premiumhelper.PremiumHelper

/**
 * What the app sets up once per process, before any screen: the application that parts living outside a
 * screen (settings, databases) read their context from, and the screens the premium library opens.
 */
object AppInitializer {

    lateinit var application: Application
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
        // The premium library opens these after its offer; the app has no intro screen, so both are the main one.
        PremiumHelper.initialize(MainActivity::class.java, MainActivity::class.java)
    }
}
