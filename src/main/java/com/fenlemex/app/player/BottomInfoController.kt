/*
 * Rotates bottom-bar messages on a Timer and publishes each one through a PublishSubject. Records
 * of type "artist" that match the current song's artist come first, one per tick. Once none are
 * left, non-artist records whose date range covers today are queued and sent in list order. If
 * nothing matches, an empty InfoModel is sent so the view can clear. setItems and onSongChanged
 * rebuild the artist queue, startListening starts timed emission, and changeInterval restarts the
 * timer.
 */
package com.fenlemex.app.player

import com.fenlemex.app.model.InfoModel
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class BottomInfoController {

    /**
     * A PublishSubject gives a subscriber only the items sent after it subscribes.
     */
    private val subject = PublishSubject.create<InfoModel>()
    private var allModels = listOf<InfoModel>()
    /**
     * Refilled only when both queues are empty, so each round of dated messages plays out before
     * dates are checked again.
     */
    private var infoModelsQueue = listOf<InfoModel>()
    private var artistsModelsQueue = listOf<InfoModel>()
    private var currentArtist: String? = null
    private var timer: Timer? = null
    private var bottomInfoInterval: Int = 30 //in seconds
    private var latestItem: InfoModel? = null
    private var isActive: Boolean = false

    fun setItems(infoList: List<InfoModel>) {
        allModels = infoList
        // The song may have changed before the records arrived.
        refreshArtistModels()
    }

    fun getNextInfoModelObs(): PublishSubject<InfoModel> {
        return subject
    }

    fun onSongChanged(artistName: String?) {
        // A null artist always passes, so the artist queue is cleared again even when it was
        // already empty.
        if (currentArtist != artistName || artistName == null) {
            currentArtist = artistName
            refreshArtistModels()
            if (latestItem != null && artistName == null && latestItem?.message_type == "artist") {
            }
        }
    }


    private fun startTimer(needRestart: Boolean = false) {
        // Without needRestart a running timer is left alone, so calling startListening again does
        // not add a second timer.
        if (timer == null || needRestart) {
            stopTimer()
            // Sends one item at once. The timed run then waits a full interval, for example 30000
            // ms when the interval is 30.
            refreshItem()

            timer = Timer()
            timer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // This runs on the Timer's own thread, so subscribers get these items on that
                    // thread.
                    this@BottomInfoController.refreshItem()
                }
            }, bottomInfoInterval * 1000L, bottomInfoInterval * 1000L)
        }
    }

    fun refreshItem() {
        if (artistsModelsQueue.isNotEmpty()) emitArtistModel()
        else if (infoModelsQueue.isNotEmpty()) emitInfoModel()
        else {
            refreshInfoModel()
            if (infoModelsQueue.isNotEmpty()) emitInfoModel()
            else {
                latestItem = null
                subject.onNext(InfoModel())
            }
        }
    }

    private fun refreshInfoModel() {
        infoModelsQueue =
            allModels.filter {
                // Calendar.MONTH counts from 0, so 5 March gives today = 2*100+5 = 205.
                val calendar = Calendar.getInstance()
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)

                val startDateArr = it.start_date!!.split("-")
                val endDateArr = it.end_date?.split("-")
                // Boundary days are excluded. For example, start "3-10" matches month 3 only from
                // day 11. A start after the end is a range across the new year.
                val isNotExpired =  startDateArr.size > 1
                        && endDateArr!!.size > 1
                        && run {
                            val today = month * 100 + day
                            val start = startDateArr[0].toInt() * 100 + startDateArr[1].toInt()
                            val end = endDateArr[0].toInt() * 100 + endDateArr[1].toInt()
                            // Example: start 1110 and end 205 wrap past the new year, so today
                            // 1201 passes because 1201 > 1110.
                            if (start <= end) today > start && today < end else today > start || today < end
                        }
                // Artist records never enter the info queue. They are sent only through the artist
                // queue.
                it.message_type != "artist" && isNotExpired
            }
    }

    fun refreshArtistModels() {
        // Cleared first, so a null artist leaves the queue empty.
        artistsModelsQueue = listOf()
        if (currentArtist == null) return
        artistsModelsQueue =
            allModels.filter { it.message_type == "artist" && it.artist_name == currentArtist }
    }

    private fun emitInfoModel() {
        // Callers check that the queue is not empty before calling. drop(1) makes a new list and
        // sends items in the order of allModels.
        val item = infoModelsQueue[0]
        latestItem = item
        subject.onNext(item)
        infoModelsQueue = infoModelsQueue.drop(1)
    }

    private fun emitArtistModel() {
        val item = artistsModelsQueue[0]
        latestItem = item
        subject.onNext(item)
        artistsModelsQueue = artistsModelsQueue.drop(1)
    }

    private fun stopTimer() {
        timer?.cancel()
        timer?.purge()
        timer = null
    }

    fun startListening() {
        isActive = true
        startTimer()
    }

    fun changeInterval(newInterval:Int){
        bottomInfoInterval = newInterval
        startTimer(true)
    }

    fun stopListening() {
        isActive = false
        // The queues are kept, so startListening continues with the next queued item.
        stopTimer()
    }
}
