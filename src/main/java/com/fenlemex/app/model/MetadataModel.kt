/*
 * Pairs a stream title with its URL, both empty by default, and is Serializable.
 */
package com.fenlemex.app.model

import java.io.Serializable

data class MetadataModel(
    var streamTitle: String? = "",
    var streamUrl: String? = ""
):Serializable {
}
