/*
 * Declares the settings screen contract: the presenter exposes read-write notification and theme
 * preferences, and the view adds nothing beyond IView.
 */
package com.fenlemex.app.settings

import com.fenlemex.app.base.IPresenter
import com.fenlemex.app.base.IView
import com.fenlemex.app.data.sp.SharedPreferencesController

class SettingsContract {

    interface Presenter : IPresenter {
        var isNotificationsEnabled: Boolean
        var theme : SharedPreferencesController.Themes
    }

    interface View : IView
}
