/*
 * Results screen reached after an interstitial ad: showAfterAd starts it inside the showInter
 * callback. onCreate sets the layout, gets CompletedViewModel, logs the result event, binds the
 * toolbar text and then builds the button list. That list holds every optimization when none is
 * pending, or only the pending ones otherwise, plus a native ad slot. Tapping a button sends
 * MainActivity an action intent and closes this screen, and onDestroy releases the native ad.
 */
package com.lorvono.boostercleaner.mvvm.views.other.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProviders
import com.lorvono.boostercleaner.CleanerApp
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.viewmodels.CompletedViewModel
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.utils.MyEvents
import com.lorvono.boostercleaner.utils.ext.showInter
import com.lorvono.boostercleaner.utils.keys.Keys

class CompletedActivity : AppCompatActivity() {
    private lateinit var viewModel: CompletedViewModel


    companion object{

        /**
         * The start happens in the showInter callback, after the ad step. With finishRequired, the
         * caller is finished right after the start, so it is not left beneath the results screen.
         */
        fun showAfterAd(activity: AppCompatActivity, finishRequired : Boolean = false){
            showInter(activity) {
                val intent = Intent(activity, CompletedActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                if (finishRequired) activity.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_completed)
        viewModel = ViewModelProviders.of(this).get(CompletedViewModel::class.java)

        MyEvents.ShowResultScreen.log()

        setToolBarText()

        inflateButtons()
    }

    private fun setToolBarText(){
        viewModel.toolbarText.observe(this) { text ->
            findViewById<TextView>(R.id.toolbar_name).text = text
        }
    }

    private fun inflateButtons() {
        // An empty unoptimized list counts as fully optimized. This flag picks the button layout,
        // the headline, the delete-apps section and the ad slot position.
        val isOptimized = Optimization.getListOfUnoptimizedOptimizations().isEmpty()

       when(isOptimized){
           true -> fillButtons(Optimization.values().toList(), R.layout.button_optimized)
           false -> fillButtons(Optimization.getListOfUnoptimizedOptimizations() , R.layout.button_unoptimized)
       }

        if (isOptimized){
            findViewById<TextView>(R.id.of_optimizations).text = getString(R.string.all_done)
            findViewById<TextView>(R.id.you_have_not_done).visibility = View.GONE

            findViewById<LinearLayout>(R.id.completed_btn_go_delete_apps).setOnClickListener { click(ClickAction.GoToDeleteApps) }
        }else{
            // With one unoptimized entry the headline reads "3/4" followed by the completed text;
            // the count is taken against a fixed total of four.
            findViewById<TextView>(R.id.of_optimizations).text = "${4 - Optimization.getListOfUnoptimizedOptimizations().size}/4 ${getText(R.string.opt_completed)}"
            findViewById<LinearLayout>(R.id.completed_delete_layout).visibility = View.GONE
        }

        // The native ad slot goes first when everything is optimized, otherwise after the first button
        findViewById<LinearLayout>(R.id.completed_buttons_container)
            .addView(View.inflate(this, R.layout.native_container, null), if(isOptimized) 0 else 1)
        // Called after the native_container view has been added to the same container passed here.
        CleanerApp.instance.adsManager.insertNativeAds(findViewById<LinearLayout>(R.id.completed_buttons_container), this)
    }

    private fun fillButtons(list: List<Optimization> , buttonLayoutId : Int){
        list.forEach { opt ->
            val button = View.inflate(this, buttonLayoutId, null)
            button.findViewById<AppCompatButton>(R.id.btn_optimize).apply {
                text = getText(opt.title)
                setOnClickListener { click(ClickAction.GoOptimization(opt)) }
            }
            findViewById<LinearLayout>(R.id.completed_buttons_container).addView(button)
        }
    }

    /**
     * Both actions reuse MainActivity through SINGLE_TOP when it is already on top. The intent
     * action tells it what to open, and for an optimization the enum name goes along as an extra.
     * This screen then finishes.
     */
    private fun click(clickAction: ClickAction){
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        when(clickAction){
            is ClickAction.GoOptimization -> {
                intent.action = Keys.ACTION_MOVE_TO_OPTIMIZATION
                intent.putExtra(Keys.OPTIMIZATION_NAME, clickAction.optimization.name)
            }
            ClickAction.GoToDeleteApps -> {
                intent.action = Keys.ACTION_OPEN_DELETE_APPS
            }
        }
        startActivity(intent)
        finish()
    }

    /**
     * GoToDeleteApps carries no data, so one object serves every tap. GoOptimization holds the
     * chosen entry for its name extra.
     */
    sealed class ClickAction{
        object GoToDeleteApps: ClickAction()
        class GoOptimization(val optimization: Optimization): ClickAction()
    }

    private fun destroyNative() = CleanerApp.instance.adsManager.destroyNativeAd()

    /**
     * Releases the native ad held by the shared ads manager when this screen goes away.
     */
    override fun onDestroy() {
        destroyNative()
        super.onDestroy()
    }
}
