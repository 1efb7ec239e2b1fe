/*
 * Shows scanned junk grouped in an expandable list, lets the user tick items, and hands the ticked
 * items to the onSelected callback. The adapter's listener calls updateButton on each group tap
 * and each check change, so the clean button is enabled only while something is ticked. On click,
 * any items outside the cache type go through a confirmation dialog before the list is passed on.
 */
package com.lorvono.boostercleaner.mvvm.views.junkfiles

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.mvvm.views.other.dialogs.DeleteFilesDialog
import com.lorvono.boostercleaner.utils.adapters.AnimatedExpandableListView
import com.lorvono.boostercleaner.utils.adapters.CleanAdapter
import com.lorvono.boostercleaner.utils.system.scan.ChildItem
import com.lorvono.boostercleaner.utils.system.scan.GroupItem

/**
 * Both defaults apply when the fragment is built without arguments: an empty list and a callback
 * that does nothing.
 */
class JunkListChoiceFragment(
    private val files: List<GroupItem> = emptyList(),
    private val onSelected: (list: List<ChildItem>) -> Unit = {}
) :
    Fragment(R.layout.junk_list_choice_fragment){

    private lateinit var mAdapter: CleanAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initAdapter must run first, because updateButton in initControl reads the lateinit
        // mAdapter and would throw if it were unset.
        initAdapter()
        initControl()
    }

    private fun initAdapter() {
        mAdapter = CleanAdapter(
            requireContext(),
            files,
            object : CleanAdapter.OnGroupClickListener {
                override fun onGroupClick(groupPosition: Int) {
                    // Tapping a group toggles it: it collapses when expanded and expands
                    // otherwise, both with animation.
                    if (view?.findViewById<AnimatedExpandableListView>(R.id.junk_list_recycler_view)!!.isGroupExpanded(
                            groupPosition
                        )
                    ) {
                        view!!.findViewById<AnimatedExpandableListView>(R.id.junk_list_recycler_view)
                            .collapseGroupWithAnimation(groupPosition)
                    } else view!!.findViewById<AnimatedExpandableListView>(R.id.junk_list_recycler_view)
                        .expandGroupWithAnimation(groupPosition)
                    updateButton()
                }

                override fun onSelectItemHeader(position: Int, isCheck: Boolean) {
                    updateButton()
                }

                override fun onSelectItem(groupPosition: Int, childPosition: Int, isCheck: Boolean) {
                    updateButton()
                }
            }
        )

        view?.findViewById<AnimatedExpandableListView>(R.id.junk_list_recycler_view)!!.setAdapter(mAdapter)
        mAdapter.notifyDataSetChanged()
    }

    private fun updateButton(){
        // The button is enabled and fully opaque only while at least one child item is ticked;
        // otherwise it is disabled and dimmed to 0.6.
        val availableForCleaning = getSelectedItems().isNotEmpty()
        view?.findViewById<AppCompatButton>(R.id.junk_list_button)!!.isEnabled = availableForCleaning
        view?.findViewById<AppCompatButton>(R.id.junk_list_button)!!.alpha = if (availableForCleaning) 1.0f else 0.6f
    }

    private fun initControl(){
        updateButton()
        view?.findViewById<AppCompatButton>(R.id.junk_list_button)!!.setOnClickListener{
            // The selection is read at click time and captured by the dialog callback, so
            // confirming cleans exactly the items that were counted.
            val selectedItems = getSelectedItems()
            // Cache items are removed without asking; all others need confirmation
            val warningCount = selectedItems.count { it.type != GroupItem.TYPE_CACHE }
            // The dialog count leaves out cache items. For example, 3 selected with one cache item
            // shows 2.
            if (warningCount == 0) clean(selectedItems) else
                DeleteFilesDialog()
                    .show(requireActivity(), warningCount) {
                        clean(selectedItems)
                    }
        }
    }

    // Flattens the children of the adapter's groupItems and keeps those whose isCheck is set.
    // Groups without children add nothing.
    private fun getSelectedItems(): List<ChildItem> {
        val list = mutableListOf<ChildItem>()
        mAdapter.groupItems.forEach {
            list.addAll(it.childItems)
        }
        return list.filter {
            it.isCheck
        }
    }

    private fun clean(list: List<ChildItem>) {
        onSelected(list)
    }
}
