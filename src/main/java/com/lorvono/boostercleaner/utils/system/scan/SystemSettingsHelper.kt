/*
 * Reads and writes four system settings (screen brightness, screen-off timeout, vibrate when
 * ringing and sound effects) as one PowerSavingMode through currentPowerSavingMode. Every access
 * goes through Settings.System on the application's content resolver. Writing needs the
 * write-settings permission: canSystemSettingsBeWritten reports it, and settingsPermissionIntent
 * opens the system screen where the user grants it for this package. Setting
 * currentPowerSavingMode writes brightness, timeout, vibration and sound effects in that order
 * with no rollback, so a failure partway leaves the earlier values written.
 */
package com.lorvono.boostercleaner.utils.system.scan

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.net.toUri
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.mvvm.model.battery.PowerSavingMode
import com.lorvono.boostercleaner.mvvm.model.battery.ScreenTimeout

object SystemSettingsHelper {

  private val appContext: Context
    get() = CleanerApp.instance.applicationContext

  private val resolver: ContentResolver
    get() = appContext.contentResolver

  /**
   * Maps the 0-255 level to a percentage, so 255 gives 100 and 128 gives 50; a missing setting is
   * not caught here and throws SettingNotFoundException.
   */
  private var screenBrightnessPercent: Int
    get() = (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS) / 2.55).toInt()
    set(value) {
      // Switching to manual mode first keeps automatic brightness from overriding the written
      // level; 50 percent is stored as 127.
      Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
      Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, (value * 2.55).toInt())
    }

  private var screenOffTimeout: ScreenTimeout
    get() {
      return try {
        // The stored milliseconds are mapped back through ScreenTimeout.find, and a missing
        // setting falls back to DEFAULT_TIMEOUT.
        ScreenTimeout.find(Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT))
      } catch (e: Settings.SettingNotFoundException) {
        ScreenTimeout.DEFAULT_TIMEOUT
      }
    }
    set(value) {
      try {
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, value.toMillis())
      } catch (e: Settings.SettingNotFoundException) {
      }
    }

  private var isVibratingEnabled: Boolean
    get() {
      // Only a stored 1 counts as enabled, and a missing setting reads as false.
      var enabled = false
      try {
        enabled = Settings.System.getInt(resolver, Settings.System.VIBRATE_WHEN_RINGING).toBoolean()
      } catch (e: Settings.SettingNotFoundException) {
      }
      return enabled
    }
    set(value) {
      try {
        Settings.System.putInt(resolver, Settings.System.VIBRATE_WHEN_RINGING, value.toInt())
      } catch (e: Settings.SettingNotFoundException) {
      }
    }

  private var areSoundEffectsEnabled: Boolean
    get() {
      var enabled = false
      try {
        // As with vibration, a missing setting or any value other than 1 reads as disabled.
        enabled = Settings.System.getInt(resolver, Settings.System.SOUND_EFFECTS_ENABLED).toBoolean()
      } catch (e: Settings.SettingNotFoundException) {
      }
      return enabled
    }
    set(value) {
      try {
        Settings.System.putInt(resolver, Settings.System.SOUND_EFFECTS_ENABLED, value.toInt())
      } catch (e: Settings.SettingNotFoundException) {
      }
    }

  /**
   * Becomes true once the user has allowed this app to modify system settings.
   */
  val canSystemSettingsBeWritten: Boolean
    get() = Settings.System.canWrite(appContext)

  val settingsPermissionIntent: Intent
    get() {
      val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
      // NEW_TASK lets the intent be started from a non-activity context such as the application
      // context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      val uri = "package:${appContext.packageName}".toUri()
      intent.data = uri
      return intent
    }

  var currentPowerSavingMode: PowerSavingMode
    get() = PowerSavingMode(
      screenBrightnessPercent,
      screenOffTimeout,
      isVibratingEnabled,
      areSoundEffectsEnabled
    )
    set(value) {
      screenBrightnessPercent = value.brightness
      screenOffTimeout = value.screenTimeout
      isVibratingEnabled = value.isVibrationOn
      areSoundEffectsEnabled = value.areSoundEffectsOn
    }

  /**
   * Any value other than 1, such as 2, maps to false.
   */
  private fun Int.toBoolean(): Boolean {
    return this == 1
  }

  private fun Boolean.toInt(): Int {
    return if (this) 1 else 0
  }
}
