/*
 * Constant strings used as intent actions and extra keys, so that senders and receivers for
 * notifications, status bar buttons and popups match.
 */
package com.lorvono.boostercleaner.utils.keys

object Keys {
    const val COME_FROM_NOTIFICATION = "COME_FROM_NOTIFICATION"
    const val ACTION_OPEN_DELETE_APPS = "OPEN_DELETE_APPS"
    const val ACTION_MOVE_TO_OPTIMIZATION = "MOVE_TO_OPTIMIZATION"
    const val OPTIMIZATION_NAME = "FUNCTION_NAME"

    const val IS_ADDITIONAL_PUSH = "IS_ADDITIONAL_PUSH"

    const val STATUS_BAR_BUTTON_ID = "STATUS_BAR_BUTTON_ID"

    const val POPUP_TYPE_PARCELABLE = "POPUP_TYPE"
    const val POPUP_ACTION_PARCELABLE = "POPUP_ACTION"
}
