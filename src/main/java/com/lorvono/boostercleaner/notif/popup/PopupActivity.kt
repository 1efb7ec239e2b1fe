/*
 * Shows a popup full screen. It reads the PopupType sent by PopupActionsReceiver.openAsFullscreen
 * and fills the description, icon and tinted compound text from that type's view details. Tapping
 * the background or the close icon finishes the activity, and the OK button opens the optimization
 * in MainActivity. At the end of onCreate it hands itself to the popup that popupManager currently
 * holds, if there is one.
 */
package com.lorvono.boostercleaner.notif.popup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.utils.ext.getBitmap
import com.lorvono.boostercleaner.utils.keys.Keys

class PopupActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If this extra is missing, the null fails the cast to non-null PopupType and onCreate
        // throws, so this activity must always be started with it.
        val popupType = intent.getParcelableExtra<Parcelable>(Keys.POPUP_TYPE_PARCELABLE) as PopupType
        logPopup("Got open as fullscreen :\n$popupType")

        setContentView(R.layout.activity_popup)

        val details = popupType.viewDetails(this)

        // These taps only finish the activity. The notification and popupManager.current are left
        // as they are.
        findViewById<LinearLayout>(R.id.activity_popup_bg).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.popup_img_close).setOnClickListener { finish() }

        // Opens the matching optimization in MainActivity, using the same action and extra keys as
        // PopupActionsReceiver.openTab, as this screen is opened from the notification.
        findViewById<LinearLayout>(R.id.popup_btn_ok).setOnClickListener {
            openOptimization(popupType.optimizationToOpen())
        }

        findViewById<TextView>(R.id.popup_description).text = details.descriptionText()

        // The icon resource and its tint color resource both come from the same details object, so
        // they always match the popup type.
        findViewById<ImageView>(R.id.popup_icon).setImageBitmap(
            getBitmap(
                this, details.iconResource(), details.iconTintColorResource()
            )
        )

        findViewById<TextView>(R.id.popup_compound_text).apply {
            text = details.compoundText()
            // ContextCompat.getColor turns the resource id into the color int that setTextColor
            // expects. Passing the raw id would show a wrong color.
            setTextColor(ContextCompat.getColor(this@PopupActivity, details.compoundTextTintColorResource()))
        }

        val app = applicationContext as CleanerApp
        // When current is null, the call is skipped and no popup holds a reference to this
        // activity.
        app.popupManager.current?.setPopupActivity(this)
    }

    private fun openOptimization(optimization: Optimization) {
        // No NEW_TASK flag is set because this starts from an Activity context. This activity is
        // not finished here and stays behind MainActivity.
        val intent = Intent(this, MainActivity::class.java)
        intent.action = Keys.ACTION_MOVE_TO_OPTIMIZATION
        intent.putExtra(Keys.OPTIMIZATION_NAME, optimization.name)
        intent.putExtra(Keys.COME_FROM_NOTIFICATION, true)
        startActivity(intent)
    }
}
