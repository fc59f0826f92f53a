package at.orf.teletext

import android.app.Application
import at.orf.teletext.di.appModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class TeletextApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // appModule resolves the Application through get(), so the Android context is set first.
        startKoin {
            androidContext(this@TeletextApplication)
            modules(appModule)
        }
    }
}
