package at.orf.teletext.di

import android.app.Application
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import at.orf.orfads.AdManager
import at.orf.teletext.channels.ChannelSettingRepository
import at.orf.teletext.channels.ChannelsViewModel
import at.orf.teletext.gdpr.GdprRepository
import at.orf.teletext.oewa.OewaTracker
import at.orf.teletext.page.PageViewModel
import at.orf.teletext.pager.PagerViewModel
import at.orf.teletext.rubrics.RubricsViewModel
import at.orf.teletext.rubrics.TeletextRepository
import at.orf.teletext.util.AppSettingRepository

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    single { provideOewaTracker() }

    // Each get() resolves the Application from the Koin graph, so Koin must be started with an
    // Android context before these singletons are first requested.
    single { providePreferences(get()) }
    single { provideAdManager(get()) }

    single { GdprRepository(get(), get()) }
    single { TeletextRepository(get(), get()) }
    single { ChannelSettingRepository(get(), get()) }
    single { AppSettingRepository(get()) }

    // viewModel ties each instance to its owner's lifecycle, while single shares one instance
    // app-wide.
    viewModel { ChannelsViewModel(get()) }
    viewModel { RubricsViewModel(get(), get()) }
    viewModel { PageViewModel(get()) }
    viewModel { PagerViewModel(get()) }
}

fun provideOewaTracker() = OewaTracker()

fun provideAdManager(app: Application) =
    AdManager(app)

fun providePreferences(app: Application): SharedPreferences {
    // This is the same default file that androidx.preference screens write to.
    return PreferenceManager.getDefaultSharedPreferences(app)
}
