package com.fenlemex.app.dagger

import com.fenlemex.app.base.IView
import com.fenlemex.app.player.PlayerContract
import com.fenlemex.app.settings.SettingsContract
import dagger.Module
import dagger.Provides

/**
 * Holds the screen being injected; each provider hands it on as the contract that its presenter
 * needs.
 */
@Module
class ViewModule(private val view: IView) {

    @Provides
    fun provideMainActivityView(): IView = view

    /**
     * These casts throw ClassCastException when a screen asks for a presenter whose view contract
     * it does not implement.
     */
    @Provides
    fun providePlayerView(): PlayerContract.View = view as PlayerContract.View

    @Provides
    fun provideSettingsView(): SettingsContract.View = view as SettingsContract.View
}
