/*
 * Creating an instance activates AppMetrica with the key from the appmetric string resource and
 * turns on automatic activity tracking for the app.
 */
package com.lorvono.boostercleaner.utils.appmetric

import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class YandexAppMetric(val app: CleanerApp) {

    init {
        val config = YandexMetricaConfig
            .newConfigBuilder(app.getString(R.string.appmetric))
            .build()
        YandexMetrica.activate(app.applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(app)
    }


}
