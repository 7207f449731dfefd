/*
 * Singleton graph from ApplicationModule and DataModule; its getters expose the context,
 * preferences and Firebase controllers to ViewComponent, which depends on it.
 */
package com.fenlemex.app.dagger

import android.content.Context
import com.fenlemex.app.PlayerApplication
import com.fenlemex.app.data.firebase.FirebaseController
import com.fenlemex.app.data.sp.SharedPreferencesController
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [ApplicationModule::class, DataModule::class])
interface ApplicationComponent {

    fun getContext(): Context

    fun getSharedPref(): SharedPreferencesController

    fun getFirebaseController(): FirebaseController

    fun inject(application: PlayerApplication)
}
