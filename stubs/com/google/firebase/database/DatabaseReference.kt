// Stand-in for the Firebase Realtime Database client: a path in the tree of FirebaseDatabase.
// Listeners are called on the main thread after a server's round trip, as the real client calls
// them, never inside the add call. Like the real client, it is used from the main thread.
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
        Handler(Looper.getMainLooper()).postDelayed({ deliver(listener) }, ROUND_TRIP_MS)
    }

    /**
     * Delivers once; the real client calls again on every later change.
     */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        valueListeners.add(listener)
        Handler(Looper.getMainLooper()).postDelayed({
            if (listener in valueListeners) deliver(listener)
        }, ROUND_TRIP_MS)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        valueListeners.remove(listener)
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
        private const val ROUND_TRIP_MS = 100L
        private val valueListeners = mutableSetOf<ValueEventListener>()
    }
}
