// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database, not
// served here): the tree is the JSON file that the system property "firebase.database" names; with
// no property the database is empty.
package com.google.firebase.database

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File

class FirebaseDatabase private constructor() {

    val reference: DatabaseReference
        get() = DatabaseReference(this, listOf())

    /** Reads the file anew on each read, as the server would answer with its current data. */
    internal fun read(path: List<String>): JsonElement? {
        val file = System.getProperty("firebase.database") ?: return null
        var node: JsonElement? = File(file).reader().use { JsonParser.parseReader(it) }
        for (key in path) {
            // Unlike the real client, array items aren't reachable by index.
            node = if (node != null && node.isJsonObject) node.asJsonObject.get(key) else null
        }
        return node
    }

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
