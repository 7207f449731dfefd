// Stand-in for the Firebase Realtime Database client: why a read failed.
package com.google.firebase.database

/**
 * Only a message; the real class also has an error code.
 */
class DatabaseError internal constructor(val message: String)
