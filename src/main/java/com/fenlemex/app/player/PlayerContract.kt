/*
 * Contract for the player screen. The View shows bottom info, stream metadata, the cover image and
 * play state, and gives its context. The Presenter takes a view, reports its PlayerPresenter.State
 * and exposes resolvePlaying.
 */
package com.fenlemex.app.player

import android.content.Context
import com.fenlemex.app.base.IPresenter
import com.fenlemex.app.base.IView
import com.fenlemex.app.model.InfoModel
import com.fenlemex.app.model.MetadataModel

class PlayerContract{
    interface View : IView {

        fun setBottomInfo(item: InfoModel)

        fun setMetadata(metadataModel: MetadataModel)

        fun setCoverImage(url:String?)

        fun setState(isPlaying: Boolean)

        fun getActivityContext(): Context


    }

    interface Presenter : IPresenter {
        fun setView(playerView: IView)
        fun getState(): PlayerPresenter.State
        fun resolvePlaying()

    }
}
