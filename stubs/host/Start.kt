// The start (host side): runs StartScreen, which opens the app under Robolectric as Android's launcher does.
// Started by `mvn -q test-compile exec:exec@start`; writes target/start/screen.png and target/start/views.txt.
package stubs.host

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(StartScreen::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
