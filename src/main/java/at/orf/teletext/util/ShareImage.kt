/*
 * Loads an image URL into an ImageView with Glide and, once the bitmap is ready, saves it as a PNG
 * in the external cache and offers it through the system share chooser. shareImage starts the
 * asynchronous load, and the target's callback passes the decoded bitmap to shareBitmap, which
 * exposes the file as a FileProvider content URI. Exceptions raised while starting the load or
 * while sharing are caught and logged.
 */
package at.orf.teletext.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import timber.log.Timber
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ShareImage(val context: Context, val imageView: ImageView) {

    fun shareImage(url: String) {

        try {
            Glide.with(context).asBitmap().load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : BitmapImageViewTarget(imageView) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The super call shows the bitmap in imageView before it is shared.
                        super.onResourceReady(resource, transition)
                        shareBitmap(resource)
                    }
                })
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    private fun shareBitmap(bitmap: Bitmap) {

        try {
            val mydir: File =
                File(context.externalCacheDir, "my_images/")
            // The result of mkdirs is ignored, since an existing directory is fine; a directory
            // that cannot be made shows up as FileNotFoundException below.
            mydir.mkdirs()
            // Each share overwrites this one fixed file, so the cache holds only the latest image.
            val fileName = "Image_Teletext.png"
            val file: File = File(mydir, fileName)
            // A failed write is printed, and nothing is shared.
            try {
                // use closes the stream even when compress returns false and the IOException is
                // thrown.
                FileOutputStream(file).use { out ->
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw IOException("PNG not written")
                    out.flush()
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }

            //image uri
            val uri: Uri = FileProvider.getUriForFile(
                context,
                context.applicationContext?.packageName.toString() + ".provider",
                file
            )
            // The URI above needs a FileProvider whose authority is the package name plus
            // ".provider"; without one, getUriForFile throws and the outer catch logs it.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // This read grant lets the receiving app open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.type = "image/png"
            // The chooser, titled "Teilen", asks the user which app receives the image.
            context.startActivity(Intent.createChooser(shareIntent, "Teilen"))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

}
