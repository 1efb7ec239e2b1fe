package com.lorvono.boostercleaner.notif.statusbar

object StatusBarRestartManager {

    /**
     * Starts StatusBarService again through the application context, which outlives the service
     * that is going away.
     */
    fun sendRestart(service: StatusBarService) {
        logStatus("sendRestart")
        StatusBarService.start(service.applicationContext)
    }
}
