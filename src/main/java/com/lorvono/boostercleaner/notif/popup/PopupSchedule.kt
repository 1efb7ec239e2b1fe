/*
 * Sets two daily repeating alarms per optimization, a main one and an additional one, each at a
 * fixed local time with its own request code. PopupScheduleReceiver handles them when they fire.
 * An additional push is dropped if the app was visited in the last 24 hours. Otherwise an
 * optimization that is not yet optimized is offered to the popup manager, which may still queue
 * it. PopupManager's init runs setup.
 */
package com.lorvono.boostercleaner.notif.popup

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.utils.ext.millisToSeconds
import com.lorvono.boostercleaner.utils.ext.minutesToHours
import com.lorvono.boostercleaner.utils.ext.secondToMinutes
import com.lorvono.boostercleaner.utils.keys.Keys
import java.util.Calendar

class PopupSchedule(val app: Context) {

    companion object {
        const val HOURS_PERIOD_BETWEEN_VISITS = 24
    }

    /**
     * Request codes 1 to 6 are all distinct, so each alarm gets its own PendingIntent. Two entries
     * with the same code would match the same PendingIntent, and the later setRepeating would
     * replace the earlier alarm.
     */
    private val timePushMap = mapOf(
        Optimization.Booster to Schedule(
            main = Time(hour = 11, minute = 15, reqCode = 1),
            additional = Time(hour = 18, minute = 46, reqCode = 2)
        ),
        Optimization.Cpu to Schedule(
            main = Time(hour = 15, minute = 58, reqCode = 3),
            additional = Time(hour = 14, minute = 27, reqCode = 4)
        ),
        Optimization.Junk to Schedule(
            main = Time(hour = 19, minute = 48, reqCode = 5),
            additional = Time(hour = 12, minute = 56, reqCode = 6)
        ),
    )

    fun setup() {
        // Running setup again registers the same six alarms. setRepeating with a matching
        // PendingIntent replaces the existing alarm instead of adding another one.
        timePushMap.forEach { (optimization, schedule) ->
            setAlarmRepeatingAtTime(optimization, schedule.main, isAdditional = false)
            setAlarmRepeatingAtTime(optimization, schedule.additional, isAdditional = true)
        }
    }


    private fun setAlarmRepeatingAtTime(
        optimization: Optimization, time: Time, isAdditional: Boolean
    ) {
        val intent = Intent(app, PopupScheduleReceiver::class.java).apply {
            putExtra(Keys.OPTIMIZATION_NAME, optimization.name)
            putExtra(Keys.IS_ADDITIONAL_PUSH, isAdditional)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            app, time.reqCode, intent, PendingIntent.FLAG_IMMUTABLE
        )
        // Starts from the current moment and overrides only the hour and minute. Seconds and
        // milliseconds stay as they are now.
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = time.hour
        calendar[Calendar.MINUTE] = time.minute

        // A time already past today moves to tomorrow. For example, setup at 13:00 puts Booster
        // main (11:15) on the next day and Booster additional (18:46) later today.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1)
        }
        val alarmMgr = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP fires on wall-clock time and wakes the device. INTERVAL_DAY repeats every 24
        // hours, and on newer Android versions repeating alarms may be delivered inexactly.
        alarmMgr.setRepeating(
            AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent
        )
    }

    /**
     * reqCode becomes the PendingIntent request code that keeps this alarm apart from the other
     * five.
     */
    private class Time(val hour: Int, val minute: Int, val reqCode: Int)
    private class Schedule(val main: Time, val additional: Time)

    class PopupScheduleReceiver : BroadcastReceiver() {

        /**
         * For example, a visit 23 hours ago counts as visiting and blocks additional pushes, while
         * a visit 25 hours ago does not.
         */
        private fun userIsVisitingApp(): Boolean {
            val lastVisitedTime = CleanerApp.instance.prefManager.lastVisitedTime
            val timeNotVisitedSec = (System.currentTimeMillis() - lastVisitedTime).millisToSeconds()
            val timeNotVisitedHours = timeNotVisitedSec.secondToMinutes().minutesToHours()
            return timeNotVisitedHours < HOURS_PERIOD_BETWEEN_VISITS
        }

        override fun onReceive(context: Context, intent: Intent) {
            val isAdditionalPush = intent.getBooleanExtra(Keys.IS_ADDITIONAL_PUSH, false)
            // Main pushes skip this check and are sent whether or not the app was visited
            // recently.
            if (isAdditionalPush && userIsVisitingApp()) return

            val optimizationName = intent.getStringExtra(Keys.OPTIMIZATION_NAME) ?: return
            // valueOf throws for a name with no matching constant. The names sent by
            // setAlarmRepeatingAtTime always come from the enum.
            val optimization = Optimization.valueOf(optimizationName)
            // An optimization that is already optimized gets no reminder.
            if (optimization.optimized) return
            // The result is ignored. A refused popup waits in PopupManager's queue until
            // notifyScreenOn retries it.
            CleanerApp.instance.popupManager.tryToShow(PopupType.PopupOptimization(optimization))
        }
    }
}
