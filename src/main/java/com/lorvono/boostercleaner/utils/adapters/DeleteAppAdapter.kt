/*
 * Shows installed apps with checkboxes in a RecyclerView and tracks which ones the user ticks.
 * setAllApps replaces the whole list, wraps each app as unselected and sorts newest install first,
 * then redraws and reports the selected count. Each checkbox click writes back into its wrapper
 * and reports the new count through the constructor's listener. getAppsToDelete reads the ticked
 * wrappers back out.
 */
package com.lorvono.boostercleaner.utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.apps.App
import com.lorvono.boostercleaner.mvvm.model.apps.AppSelectable
import java.text.DateFormat

class DeleteAppAdapter(
    val selectedCountChangedListener: (Int) -> Unit,
) : RecyclerView.Adapter<DeleteAppAdapter.DeleteAppVH>() {

    /**
     * Checkbox clicks change these wrappers in place, so selection survives rebinding and
     * scrolling.
     */
    private var apps: List<AppSelectable> = emptyList()
    fun getAppsToDelete(): List<AppSelectable> = apps.filter { it.isSelected }

    fun setAllApps(apps: List<App>) {
        val dateFormat = DateFormat.getDateInstance()
        // installDate must be in the default locale's date format for parse to succeed, because
        // the sort key is the parsed Date and not the raw string.
        this.apps = apps
            .map { app -> AppSelectable(app, false) }
            .sortedByDescending { dateFormat.parse(it.app.installDate) }
        notifyDataSetChanged()
        // Every app was just wrapped as unselected, so this always reports 0 and resets any count
        // shown by the caller.
        callSelectedListener()
    }

    private fun callSelectedListener() {
        selectedCountChangedListener.invoke(apps.count { it.isSelected })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeleteAppVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_junk, parent, false)
        return DeleteAppVH(view)
    }

    override fun onBindViewHolder(holder: DeleteAppVH, position: Int) {
        holder.setApp(apps[position])
    }

    override fun getItemCount(): Int = apps.size

    inner class DeleteAppVH(val view: View) : RecyclerView.ViewHolder(view) {

        fun setApp(appSelectable: AppSelectable) {
            view.findViewById<ImageView>(R.id.imgFileApk).visibility = View.GONE
            val app = appSelectable.app

            view.findViewById<TextView>(R.id.tvName).text = app.title
            view.findViewById<TextView>(R.id.tvSize).text = app.installDate
            view.findViewById<ImageView>(R.id.imgIconApp).setImageDrawable(app.image)
            // Views are recycled, so the checked state is set from the wrapper on every bind. The
            // click listener is replaced on every bind too, so it always points at the wrapper now
            // shown.
            view.findViewById<CheckBox>(R.id.ckItem).isChecked = appSelectable.isSelected

            view.findViewById<CheckBox>(R.id.ckItem).setOnClickListener {
                // The click has already toggled the checkbox, so its current state is the user's
                // new choice.
                appSelectable.isSelected = view.findViewById<CheckBox>(R.id.ckItem).isChecked
                callSelectedListener()
            }
        }
    }
}
