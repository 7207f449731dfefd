// Stand-in for the Firebase Realtime Database client: the callbacks of a read.
package com.google.firebase.database

interface ValueEventListener {

    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
