/*
 * Each optimization screen gets its layout from the Optimization it is given. onViewCreated builds
 * a view model for that Optimization, wraps the optimize button and the two circular progress bars
 * in managers, starts the button's shake animation and then subscribes to the view model's
 * LiveData. State changes flow from the view model into the progress and button managers and into
 * the host activity's navigation. When the view model signals completion, the fragment opens the
 * results screen. Subclasses can override the open hooks to change setup, clicks or navigation.
 */
package com.lorvono.boostercleaner.mvvm.views.main.fragments

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.model.FragmentBaseModelFactory
import com.lorvono.boostercleaner.mvvm.model.optimizetion.Optimization
import com.lorvono.boostercleaner.mvvm.model.optimizetion.OptimizationState
import com.lorvono.boostercleaner.mvvm.viewmodels.BaseFragmentViewModel
import com.lorvono.boostercleaner.mvvm.views.main.MainActivity
import com.lorvono.boostercleaner.mvvm.views.other.activities.CompletedActivity
import com.lorvono.boostercleaner.utils.MyEvents
import com.lorvono.boostercleaner.utils.animation.ShakeAnimation
import com.lorvono.boostercleaner.utils.managers.CircularProgressBarManager
import com.lorvono.boostercleaner.utils.managers.OptimizationButtonManager
import com.mikhaellopez.circularprogressbar.CircularProgressBar

/**
 * The Optimization's fragmentLayoutId goes to Fragment's layout constructor, so the view is
 * inflated from that layout without overriding onCreateView.
 */
open class BaseFragment(val optimization: Optimization) : Fragment(optimization.fragmentLayoutId) {

    /**
     * The lateinit fields are assigned only in onViewCreated, and reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var baseViewModel: BaseFragmentViewModel
    lateinit var circularManager: CircularProgressBarManager
    protected lateinit var optimizationButtonManager: OptimizationButtonManager
    private lateinit var shakeAnimationOnBtn: ShakeAnimation


    /**
     * requireActivity throws if the fragment is detached, and the cast throws if the host is not a
     * MainActivity.
     */
    val mainActivity: MainActivity
        get() = requireActivity() as MainActivity


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: initManager reads baseViewModel, runAnimation needs the animation
        // built just before it, and the observers come last so that everything their callbacks
        // touch is already assigned.
        initViewModel()
        initManager()
        setButtonListeners()
        initShakeButtonAnim()
        shakeAnimationOnBtn.runAnimation()
        viewModelObserve()
    }

    protected open fun viewModelObserve() {
        baseViewModel.optimization.state.observe(viewLifecycleOwner) { state: OptimizationState ->
            Log.i("tag_junk", "apply new state ${state.name}")
            // The state is read again from the LiveData's current value rather than from the
            // lambda parameter.
            circularManager.showState(baseViewModel.optimization.state.value!!)
            optimizationButtonManager.changeOptimizationState(baseViewModel.optimization.state.value!!)
            mainActivity.setAlertToNavigationItem()
        }

        baseViewModel.backgroundProgressbarColor.observe(viewLifecycleOwner) {
            updateBackgroundProgressbarColor(it)
        }

        baseViewModel.borderProgressbarColor.observe(viewLifecycleOwner) {
            updateBorderColor(it)
        }

        // The emitted value is used directly as the enabled flag, so true enables both the
        // navigation and the optimize button, and false disables both.
        baseViewModel.isBlockingControl.observe(viewLifecycleOwner) {
            mainActivity.setNavigationEnabled(it)
            requireView().findViewById<AppCompatButton>(R.id.btn_optimize).isEnabled = it
        }

        baseViewModel.isPausedButtonAnimation.observe(viewLifecycleOwner) {
            isButtonAnimPause(it)
        }

        baseViewModel.needToNavigateToResult.observe(viewLifecycleOwner) {
            // Only true triggers navigation and the finished event, and false emissions are
            // ignored.
            if (it) {
                navigate()
                MyEvents.OptimizeFinished.log(baseViewModel.optimization)
            }
        }
    }

    protected open fun navigate() {
        // Subclasses may replace this. The default opens CompletedActivity through showAfterAd.
        CompletedActivity.showAfterAd(requireActivity() as AppCompatActivity)
    }

    private fun updateBorderColor(color: Int) {
        requireView().findViewById<ImageView>(R.id.circle_border)
            .setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    private fun updateBackgroundProgressbarColor(color: Int) {
        // The same colour goes to both bars so they stay matched.
        requireView().findViewById<CircularProgressBar>(R.id.circularProgressBar)
            .backgroundProgressBarColor = color
        requireView().findViewById<CircularProgressBar>(R.id.secondCircularProgressBar)
            .backgroundProgressBarColor = color
    }


    /**
     * The view model is scoped to the fragment, and the factory hands it this optimization. An
     * override that skips super leaves baseViewModel unset, and later calls then throw.
     */
    protected open fun initViewModel() {
        baseViewModel = ViewModelProviders.of(
            this,
            FragmentBaseModelFactory(optimization)
        ).get(BaseFragmentViewModel::class.java)
    }

    private fun initManager() {
        val button = requireView().findViewById<AppCompatButton>(R.id.btn_optimize)
        optimizationButtonManager = OptimizationButtonManager(button)
        val circularButton =
            requireView().findViewById<CircularProgressBar>(R.id.circularProgressBar)
        val secondCircularProgressBar =
            requireView().findViewById<CircularProgressBar>(R.id.secondCircularProgressBar)
        // The view model supplies the animation listener, which is why this must run after
        // initViewModel.
        val listener = baseViewModel.circleAnimationListener
        circularManager = CircularProgressBarManager(
            circularButton,
            secondCircularProgressBar,
            listener
        )
    }

    protected open fun setButtonListeners() {
        requireView().findViewById<AppCompatButton>(R.id.btn_optimize).setOnClickListener {
            onOptimizeBtnClick()
        }
    }

    protected open fun onOptimizeBtnClick() {
        // The view model's optimization starts before any processes are killed.
        baseViewModel.startOptimization()
        killBackgroundApps()
    }


    // Kills background processes of every installed non-system app except this one
    private fun killBackgroundApps() {
        requireActivity().apply {
            // Flags 0 requests no extra metadata for each application.
            for (app in packageManager.getInstalledApplications(0)) {
                if ((app.flags and ApplicationInfo.FLAG_SYSTEM) != 0) continue
                // Inside apply, packageName is the activity's own package, so the app never kills
                // itself.
                if (app.packageName == packageName) continue
                // A SecurityException is caught per app, so a refused call only skips that package
                // and the loop continues.
                try {
                    (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                        .killBackgroundProcesses(app.packageName)
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }

            }
        }
    }

    private fun initShakeButtonAnim() {
        // Alternates the shake frequency between 3 s and 6 s depending on the optimization type
        val frequency = 3000L + 3000L * ((optimization.ordinal % 2).toLong())
        val duration = 6000L

        shakeAnimationOnBtn = ShakeAnimation(requireActivity(), requireView().findViewById(R.id.btn_optimize))
            .setAnimationParams(frequency, duration)

    }

    private fun isButtonAnimPause(pause: Boolean) {
        // The pause flag is passed straight to the animation, and true pauses the shake.
        shakeAnimationOnBtn.isPaused = pause
    }


    /**
     * This is usable only after onViewCreated has created circularManager.
     */
    protected fun setInfiniteAnimationToTrue() {
        circularManager.infinite = true
    }


}
