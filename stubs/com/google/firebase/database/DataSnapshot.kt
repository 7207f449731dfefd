// Stand-in for the Firebase Realtime Database client: the value at one path, mapped to classes
// with Gson.
package com.google.firebase.database

import com.google.gson.Gson
import com.google.gson.JsonElement

class DataSnapshot internal constructor(val key: String?, private val value: JsonElement?) {

    /** An object's entries in the file's order; an array's items keyed by their index. */
    val children: Iterable<DataSnapshot>
        get() = when {
            value == null -> listOf()
            value.isJsonObject -> value.asJsonObject.entrySet().map { DataSnapshot(it.key, it.value) }
            value.isJsonArray -> value.asJsonArray.mapIndexed { i, item -> DataSnapshot(i.toString(), item) }
            else -> listOf()
        }

    /**
     * Maps with Gson, not the real client's mapper.
     */
    fun <T> getValue(valueType: Class<T>): T? =
        if (value == null || value.isJsonNull) null else Gson().fromJson(value, valueType)
}
