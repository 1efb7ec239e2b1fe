/*
 * Hosts the junk-cleaning flow as a chain of fragments in one container. The scan's result feeds
 * the choice screen, the choice screen's selection feeds the delete screen, and finishing deletion
 * opens CompletedActivity. Each step replaces the previous fragment, and no back stack is kept.
 */
package com.lorvono.boostercleaner.mvvm.views.junkfiles

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.views.other.activities.CompletedActivity

class JunkListActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_junk_list)

        initViews()
        // After a recreation the restored screen, made with its empty defaults, gives way to a new scan.
        openScanFragment()
    }

    private fun initViews(){
        findViewById<TextView>(R.id.toolbar_name).text = getString(R.string.junk_cleaner)
    }

    private fun openScanFragment() {
        replaceScreen(
            JunkListScanFragment{

                replaceScreen(
                    JunkListChoiceFragment(it){

                        replaceScreen(
                            JunkListDeleteFragment(it) {
                                CompletedActivity.showAfterAd(this, true)
                            }
                        )
                    }
                )
            }
        )
    }

    /**
     * Tags each fragment with its simple class name, which is what currentFragmentIsChoice looks
     * up.
     */
    internal fun replaceScreen(fragment: Fragment) = supportFragmentManager
        .beginTransaction().replace(
            R.id.activity_junk_list_fragment_container,
            fragment,
            fragment.javaClass.simpleName
        ).commit()

    private fun currentFragmentIsChoice() =
        supportFragmentManager.findFragmentByTag(JunkListChoiceFragment::class.java.simpleName) != null

    /**
     * Back is honoured only on the choice screen, where, with no back stack, it finishes the
     * activity. During scanning and deletion the press is ignored.
     */
    override fun onBackPressed() {
        if (currentFragmentIsChoice()) {
            super.onBackPressed()
        }
    }
}
