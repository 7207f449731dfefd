/*
 * Implements the settings presenter by passing both properties to SharedPreferencesController with
 * no cached state, so every read returns the stored value. The lifecycle hooks do nothing.
 */
package com.fenlemex.app.settings

import com.fenlemex.app.data.sp.SharedPreferencesController
import com.onesignal.OneSignal

import javax.inject.Inject

class SettingsPresenter @Inject constructor(val view: SettingsContract.View,
                                            val sharedPreferencesController: SharedPreferencesController) : SettingsContract.Presenter {

    override var isNotificationsEnabled: Boolean
        get() = sharedPreferencesController.isNotificationsEnabled()
        set(value) {
            // Updates the OneSignal push subscription before saving the flag, so the switch
            // changes both the push state and the stored setting.
            OneSignal.setSubscription(value)
            sharedPreferencesController.setNotificationEnabled(value)
        }

    override var theme: SharedPreferencesController.Themes
        get() = sharedPreferencesController.getPrefTheme()
        set(value) { sharedPreferencesController.setPrefTheme(value) }

    override fun onStart() {

    }

    override fun onDestroy() {

    }
}
