/*
 * Per-screen graph that a screen builds around itself, as MainActivity does in onCreate. It
 * reaches the application's singletons through ApplicationComponent and can inject only the three
 * screen types listed.
 */
package com.fenlemex.app.dagger

import com.fenlemex.app.MainActivity
import com.fenlemex.app.player.PlayerFragment
import com.fenlemex.app.settings.SettingsFragment
import dagger.Component

@Component(dependencies = [ApplicationComponent::class], modules = [ViewModule::class, PresenterModule::class])
interface ViewComponent {

    fun inject(mainActivity: MainActivity)

    fun inject(playerFragment: PlayerFragment)

    fun inject(settingsFragment: SettingsFragment)
}
