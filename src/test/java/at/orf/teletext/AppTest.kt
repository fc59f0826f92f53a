package at.orf.teletext

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import at.orf.teletext.page.PageFragment
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.Socket

/**
 * Starts the app as the manifest declares it against the stand-in server in stubs/.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @After
    fun stopApp() {
        // Each test builds a new Application, which starts Koin again.
        stopKoin()
    }

    fun launch(): MainActivity {
        StandInServer.start()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun MainActivity.navHostChild(): Fragment =
        supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!.childFragmentManager.fragments.first()

    /** The page on screen in the pager. */
    fun MainActivity.shownPage(): PageFragment =
        navHostChild().childFragmentManager.fragments.filterIsInstance<PageFragment>().first { it.isResumed }

    fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun MainActivity.subpageCount(): Int =
        shownPage().requireView().findViewById<ViewPager2>(R.id.subpages).adapter?.itemCount ?: 0

    /** Waits until the page on screen is the given one with its subpages loaded. */
    fun MainActivity.waitForPage(number: Int) = waitUntil("page $number") {
        text(R.id.page_number) == number.toString() &&
            shownPage().requireArguments().getInt("page_number") == number && subpageCount() > 0
    }
}

object StandInServer {
    private var process: Process? = null

    private fun listening() = runCatching { Socket("127.0.0.1", 8099).close() }.isSuccess

    fun start() {
        if (listening()) return
        process = ProcessBuilder("python3", "stubs/teletext_server.py").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        val end = System.currentTimeMillis() + 10_000
        while (!listening() && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    fun stop() {
        process?.destroy()
        process?.waitFor()
    }
}
