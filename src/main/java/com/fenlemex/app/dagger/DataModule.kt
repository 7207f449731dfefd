/*
 * Provides one SharedPreferencesController, built on the Context that ApplicationModule supplies,
 * and one FirebaseController. @Singleton makes the component reuse the first instance of each.
 */
package com.fenlemex.app.dagger

import android.content.Context
import com.fenlemex.app.data.firebase.FirebaseController
import com.fenlemex.app.data.sp.SharedPreferencesController
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DataModule {

    @Provides
    @Singleton
    fun provideSharedPref(context: Context): SharedPreferencesController = SharedPreferencesController(context)

    @Provides
    @Singleton
    fun provideFirebaseController(): FirebaseController = FirebaseController()
}
