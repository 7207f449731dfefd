// Stand-in for the Firebase Realtime Database client: a path in the tree of FirebaseDatabase.
// Listeners are called later on the main thread, as the real client calls them, never inside the
// add call.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + pathString.split("/").filter { it.isNotEmpty() })

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post { deliver(listener) }
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        synchronized(valueListeners) { valueListeners.add(listener) }
        Handler(Looper.getMainLooper()).post {
            if (synchronized(valueListeners) { listener in valueListeners }) deliver(listener)
        }
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        synchronized(valueListeners) { valueListeners.remove(listener) }
    }

    private fun deliver(listener: ValueEventListener) {
        val value = try {
            database.read(path)
        } catch (e: Exception) {
            listener.onCancelled(DatabaseError(e.toString()))
            return
        }
        listener.onDataChange(DataSnapshot(path.lastOrNull(), value))
    }

    companion object {
        private val valueListeners = mutableSetOf<ValueEventListener>()
    }
}
