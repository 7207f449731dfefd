/*
 * Builds the application-wide component once, with the application as its context, and keeps it
 * where activities and fragments read it to build their own components.
 */
package com.fenlemex.app

import android.app.Application
import com.fenlemex.app.dagger.ApplicationComponent
import com.fenlemex.app.dagger.ApplicationModule
import com.fenlemex.app.dagger.DaggerApplicationComponent

class PlayerApplication : Application() {

    lateinit var applicationComponent: ApplicationComponent

    override fun onCreate() {
        super.onCreate()
        applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(ApplicationModule(this))
                .build()
        applicationComponent.inject(this)
    }
}
