/*
 * Builds the app's object graph for Koin, with shared single instances for preferences, ads,
 * tracking, JSON and the Retrofit API, and repositories and view models built on top of them. Each
 * get() is filled by type when the instance is first created, so the API client receives the Gson
 * registered here. The top-level provide functions are plain factories called from the
 * definitions.
 */
package at.orf.teletext.di

import android.app.Application
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import at.orf.orfads.AdManager
import at.orf.teletext.R
import at.orf.teletext.api.TeletextApi
import at.orf.teletext.channels.ChannelSettingRepository
import at.orf.teletext.channels.ChannelsViewModel
import at.orf.teletext.gdpr.GdprRepository
import at.orf.teletext.oewa.OewaTracker
import at.orf.teletext.page.PageViewModel
import at.orf.teletext.pager.PagerViewModel
import at.orf.teletext.rubrics.RubricsViewModel
import at.orf.teletext.rubrics.TeletextRepository
import at.orf.teletext.util.AppSettingRepository

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer

import org.joda.time.DateTime

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val appModule = module {
    single { provideOewaTracker() }

    single { providePreferences(get()) }
    single { provideAdManager(get()) }
    single { provideGson() }
    // TeletextApi takes the Gson from the line above, so its responses go through the DateTime
    // adapters.
    single { provideTeletextApi(get(), get()) }

    single { GdprRepository(get(), get()) }
    single { TeletextRepository(get(), get()) }
    single { ChannelSettingRepository(get(), get()) }
    single { AppSettingRepository(get()) }

    // viewModel entries give each owner its own instance, while the repositories they receive stay
    // shared.
    viewModel { ChannelsViewModel(get()) }
    viewModel { RubricsViewModel(get(), get()) }
    viewModel { PageViewModel(get()) }
    viewModel { PagerViewModel(get()) }
}

fun provideOewaTracker() = OewaTracker()

fun provideAdManager(app: Application) =
    AdManager(app)

/**
 * Reading back uses DateTime(long), which places the instant in the default time zone. A value
 * saved as 1000 returns as the same instant, but not its original zone.
 */
fun provideGson(): Gson = GsonBuilder()
    // GdprSettings.savedAt is a joda DateTime, which Gson cannot build by itself: kept as millis.
    .registerTypeAdapter(DateTime::class.java, JsonSerializer<DateTime> { src, _, _ -> JsonPrimitive(src.millis) })
    .registerTypeAdapter(DateTime::class.java, JsonDeserializer { json, _, _ -> DateTime(json.asLong) })
    .create()

/**
 * Retrofit rejects a base URL whose path does not end in a slash, so the resource value must keep
 * one.
 */
fun provideTeletextApi(app: Application, gson: Gson): TeletextApi =
    Retrofit.Builder()
        // The server address is a setting, the api_base_url string resource.
        .baseUrl(app.getString(R.string.api_base_url))
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(TeletextApi::class.java)

/**
 * These are the app-wide default preferences, the same file that androidx preference screens write
 * to.
 */
fun providePreferences(app: Application): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(app)
}
