/*
 * A fragment with two buttons: one shows a random popup through the app-wide popup manager, and
 * the other force-stops the status bar service.
 */
package com.lorvono.boostercleaner.mvvm.views.main.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.notif.statusbar.StatusBarService

class PushesFragment: Fragment(R.layout.pushes_fragment)  {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // CleanerApp.instance supplies the shared popup manager, so the tap needs no state from
        // this fragment.
        view.findViewById<Button>(R.id.pushes_fragment_btn_push).setOnClickListener {
            CleanerApp.instance.popupManager.showRandom()
        }
        view.findViewById<Button>(R.id.pushes_fragment_btn_close_status_bar).setOnClickListener{
            StatusBarService.forceDestroy(requireContext())
        }
    }
}
