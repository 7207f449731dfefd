/*
 * Data record for one bottom-bar message, read from Firebase with unknown fields ignored; dates
 * hold month and day separated by a dash.
 */
package com.fenlemex.app.model

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class InfoModel(
    var message_type: String? = "",
    var artist_name: String? = "",
    var title: String? = "",
    var description: String? = "",
    var image: String? = "",
    var start_date: String? = "",
    var end_date: String? = ""
)
