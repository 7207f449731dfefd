/*
 * Display intervals read from Firebase, ignoring extra fields; bottomInfoInterval is in seconds.
 */
package com.fenlemex.app.model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class SettingsModel(
    var bottomInfoInterval: Int = 30,
    var topImagesInterval: Int = 60
)
