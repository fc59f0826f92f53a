// The app's start here, where Robolectric is its host (not a test; stubs/start.sh runs it): it
// launches the Application and MainActivity as the manifest declares them on a 1080 x 2340 px
// phone, lets the app load from the stand-in server, prints what the screen shows and writes a
// PNG of it to target/screen.png.
package at.orf.teletext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import at.orf.teletext.page.PageFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        val pager = activity.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!
            .childFragmentManager.fragments.first()
        fun shownPage() = pager.childFragmentManager.fragments.filterIsInstance<PageFragment>().firstOrNull { it.isResumed }
        // The app loads in the background; the main looper runs until the page image shows.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end &&
            shownPage()?.view?.findViewById<ImageView>(R.id.image_view)?.drawable == null) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val subpages = shownPage()?.view?.findViewById<ViewPager2>(R.id.subpages)
        println("channel:    " + activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).menu.getItem(0).title)
        println("page:       " + activity.findViewById<TextView>(R.id.page_number).text)
        println("subpages:   " + (subpages?.adapter?.itemCount ?: 0))
        println("previous:   " + activity.findViewById<TextView>(R.id.previous_page).let { if (it.isShown) it.text else "-" })
        println("next:       " + activity.findViewById<TextView>(R.id.next_page).let { if (it.isShown) it.text else "-" })
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen:     target/screen.png (${root.width} x ${root.height})")
    }
}
