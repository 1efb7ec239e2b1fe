package com.lorvono.boostercleaner.notif.popup

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What a tap on a popup notification asks PopupActionsReceiver to do; sent in extra
 * Keys.POPUP_ACTION_PARCELABLE.
 */
sealed class PopupAction : Parcelable {

    @Parcelize
    data object Close : PopupAction()

    @Parcelize
    data class OpenAsFullscreen(val popupType: PopupType) : PopupAction()

    @Parcelize
    data class OpenTab(val popupType: PopupType) : PopupAction()

    @Parcelize
    data object Empty : PopupAction()
}
