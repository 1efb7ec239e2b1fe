package com.lorvono.boostercleaner.utils.adapters

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ExpandableListView

/**
 * An ExpandableListView whose groups open and close at once, as with expandGroup and
 * collapseGroup, while the rows on screen are animated into their new places on the next frame.
 */
class AnimatedExpandableListView : ExpandableListView {

    companion object {
        private const val ANIMATION_DURATION = 250L
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    /**
     * The group's child rows on screen fade in while sliding down from under the group row.
     * Returns false when the group was already expanded.
     */
    fun expandGroupWithAnimation(groupPosition: Int): Boolean {
        val expanded = expandGroup(groupPosition)
        if (expanded) afterNextLayout {
            for (row in visibleRows(groupPosition, children = true)) {
                row.alpha = 0f
                row.translationY = -row.height / 2f
                row.animate().alpha(1f).translationY(0f).setDuration(ANIMATION_DURATION).start()
            }
        }
        return expanded
    }

    /**
     * The rows below the group slide up over the space its child rows took. Returns false when
     * the group was already collapsed.
     */
    fun collapseGroupWithAnimation(groupPosition: Int): Boolean {
        // Measured before collapsing, while the child rows are still laid out.
        val removedHeight = visibleRows(groupPosition, children = true).sumOf { it.height + dividerHeight }
        val collapsed = collapseGroup(groupPosition)
        if (collapsed && removedHeight > 0) afterNextLayout {
            for (row in visibleRows(groupPosition, children = false)) {
                row.translationY = removedHeight.toFloat()
                row.animate().translationY(0f).setDuration(ANIMATION_DURATION).start()
            }
        }
        return collapsed
    }

    /**
     * Row views now on screen: the child rows of the group, or else the rows of the groups after
     * it. Headers and footers have no group (-1) and are left out.
     */
    private fun visibleRows(groupPosition: Int, children: Boolean): List<View> =
        (0 until childCount).filter { index ->
            val packed = getExpandableListPosition(firstVisiblePosition + index)
            val group = ExpandableListView.getPackedPositionGroup(packed)
            if (children) {
                group == groupPosition && ExpandableListView.getPackedPositionType(packed) ==
                    ExpandableListView.PACKED_POSITION_TYPE_CHILD
            } else {
                group > groupPosition
            }
        }.map { getChildAt(it) }

    /**
     * Runs the action once the list has laid out its new rows and before they are drawn.
     */
    private fun afterNextLayout(action: () -> Unit) {
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                viewTreeObserver.removeOnPreDrawListener(this)
                action()
                return true
            }
        })
    }
}
