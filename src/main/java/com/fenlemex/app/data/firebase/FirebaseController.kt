/*
 * Reads three nodes under the database root and republishes them as Rx streams. Info and covers
 * are one-shot reads: each getter attaches a single-value listener and returns a shared
 * PublishSubject, so a caller must subscribe before the read completes to receive the list.
 * Settings use a persistent listener, registered lazily on the first getSettings call, whose
 * callback feeds their subject. destroy detaches that listener and clears the subject, so a later
 * getSettings registers again.
 */
package com.fenlemex.app.data.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.fenlemex.app.model.InfoModel
import com.fenlemex.app.model.SettingsModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class FirebaseController {

    private val infoTable = "test_table"
    private val coversTable = "cover_images"
    private val settings = "settings"
    private val database: DatabaseReference = FirebaseDatabase.getInstance().reference
    private val settingsValueListener = SettingsValueListener()

    /**
     * This subject is shared by all calls, so every emission reaches every current subscriber, and
     * earlier lists are not replayed to late subscribers.
     */
    var infoPublishSubject: PublishSubject<List<InfoModel>> = PublishSubject.create()
    var coversPublishSubject: PublishSubject<List<String>> = PublishSubject.create()
    var settingsPublishSubject: PublishSubject<SettingsModel>? = null


    private val infoValueListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            val infoData = ArrayList<InfoModel>()

            // Children are decoded in snapshot order, and a child that decodes to null throws
            // rather than being skipped.
            snapshot.children.forEach {
                val value = it.getValue(InfoModel::class.java) ?: throw NullPointerException()
                infoData.add(value)
            }
            infoPublishSubject.onNext(infoData)
        }

        override fun onCancelled(error: DatabaseError) {
        }
    }

    private val coversValueListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            val coversData = ArrayList<String>()

            snapshot.children.forEach {
                val value = it.getValue(String::class.java) ?: throw NullPointerException()
                coversData.add(value)
            }
            coversPublishSubject.onNext(coversData)
        }

        override fun onCancelled(error: DatabaseError) {
        }
    }

    /**
     * Each call adds another single-value listener, so two calls cause two reads and two emissions
     * on the same subject.
     */
    fun getInfoData(): PublishSubject<List<InfoModel>> {
        database.child(infoTable).addListenerForSingleValueEvent(infoValueListener)

        return infoPublishSubject
    }

    fun getCoversData(): PublishSubject<List<String>> {
        database.child(coversTable).addListenerForSingleValueEvent(coversValueListener)

        return coversPublishSubject
    }

    fun getSettings(): Observable<SettingsModel> {
        // A null subject means no settings listener is attached, so only the first call after
        // construction or destroy registers one.
        if (settingsPublishSubject == null) {
            settingsPublishSubject = PublishSubject.create()
            val ref = database.child(settings)
            // The callback reads the field when it emits, so once destroy nulls it, further
            // updates are dropped.
            settingsValueListener.listener = {
                settingsPublishSubject?.onNext(it)
            }
            ref.addValueEventListener(settingsValueListener)
        }

        return settingsPublishSubject!!
    }

    fun destroy() {
        settingsPublishSubject = null
        database.child(settings).removeEventListener(settingsValueListener)
    }

    private class SettingsValueListener : ValueEventListener {
        var listener: ((SettingsModel) -> Unit)? = null

        override fun onDataChange(snapshot: DataSnapshot) {
            // A snapshot that does not decode to SettingsModel, such as an absent node, is ignored
            // and nothing is emitted.
            snapshot.getValue(SettingsModel::class.java)?.let { listener?.invoke(it) }
        }

        override fun onCancelled(error: DatabaseError) {

        }

    }
}
