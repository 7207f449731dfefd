// Stand-in for the Firebase Realtime Database client: marks a class whose mapping skips keys it
// has no property for (Gson does so for every class).
package com.google.firebase.database

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreExtraProperties
