/*
 * Binds each screen's presenter contract to the concrete presenter that Dagger supplies. There is
 * no scope, so each injection gets its own presenter instance.
 */
package com.fenlemex.app.dagger

import com.fenlemex.app.player.PlayerContract
import com.fenlemex.app.player.PlayerPresenter
import com.fenlemex.app.settings.SettingsContract
import com.fenlemex.app.settings.SettingsPresenter
import dagger.Module
import dagger.Provides

@Module
class PresenterModule {

    @Provides
    fun providePlayerPresenter(presenter: PlayerPresenter): PlayerContract.Presenter = presenter

    @Provides
    fun privodeSettingsPresenter(presenter: SettingsPresenter): SettingsContract.Presenter = presenter
}
