package at.orf.teletext

import android.app.AlertDialog
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import at.orf.teletext.page.PageFragment
import at.orf.teletext.pager.PagerViewModel
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.Socket

/**
 * Starts the app as the manifest declares it, on a 1080 x 2340 px phone, against the stand-in
 * server in stubs/.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
abstract class AppTest {

    @After
    fun stopApp() {
        // Each test builds a new Application, which starts Koin again.
        stopKoin()
    }

    fun launch(server: Boolean = true): MainActivity {
        if (server) StandInServer.start() else StandInServer.stop()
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

    inline fun <reified T : Any> koinGet(): T = GlobalContext.get().koin.get()

    fun MainActivity.navHostChild(): Fragment =
        supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!.childFragmentManager.fragments.first()

    fun MainActivity.pagerViewModel() = ViewModelProvider(this).get(PagerViewModel::class.java)

    /** The page on screen in the pager. */
    fun MainActivity.shownPage(): PageFragment =
        navHostChild().childFragmentManager.fragments.filterIsInstance<PageFragment>().first { it.isResumed }

    fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()

    fun MainActivity.snackbarText(): String? = findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    fun MainActivity.subpages(): ViewPager2 = shownPage().requireView().findViewById(R.id.subpages)

    /** Waits until the page on screen is the given one with its subpages loaded. */
    fun MainActivity.waitForPage(number: Int) = waitUntil("page $number") {
        text(R.id.page_number) == number.toString() && shownPage().requireView().isShown &&
            shownPage().requireArguments().getInt("page_number") == number && subpages().adapter!!.itemCount > 0
    }

    /** Taps the shown subpage image in the given cell of its 40 x 24 grid (rows from 1). */
    fun MainActivity.tapCell(col: Int, row: Int) {
        val image = subpages().firstOf(ImageView::class.java)!!
        val x = (col + 0.5f) * (image.width / 40)
        val y = (row - 0.5f) * (image.height / 24)
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Types into the open page-input dialog, pressing OK where asked. */
    fun typePage(text: String, pressOk: Boolean = false) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.firstOf(EditText::class.java)!!.setText(text)
        if (pressOk) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** Opens the channel list from the pager and picks the channel at the given row. */
    fun MainActivity.chooseChannel(row: Int): RecyclerView {
        click(R.id.channels)
        waitUntil("channel list") { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.channels)?.childCount == 3 }
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.channels)
        list.getChildAt(row).performClick()
        return list
    }

    fun <T : View> View.firstOf(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).firstOf(type) } }
}

object StandInServer {
    private const val SCRIPT = "stubs/teletext_server.py"

    private fun listening() = runCatching { Socket("127.0.0.1", 8099).close() }.isSuccess

    fun start() {
        if (listening()) return
        val process = ProcessBuilder("python3", SCRIPT).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val end = System.currentTimeMillis() + 10_000
        while (!listening() && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    fun stop() {
        ProcessHandle.allProcesses().filter { it.info().commandLine().orElse("").contains(SCRIPT) }
            .forEach { it.destroy(); it.onExit().get() }
    }
}
