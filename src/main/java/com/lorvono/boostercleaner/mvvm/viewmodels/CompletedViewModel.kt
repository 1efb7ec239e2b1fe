/*
 * Holds the completed-screen toolbar title, resolved once from the app context when the view model
 * is created.
 */
package com.lorvono.boostercleaner.mvvm.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R

class CompletedViewModel : ViewModel() {
    private val context = CleanerApp.instance
    val toolbarText = MutableLiveData(context.getString(R.string.title_activity_optimize_completed))
}
