package com.lorvono.boostercleaner.utils.adapters

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.lorvono.boostercleaner.R
import com.lorvono.boostercleaner.utils.system.scan.ChildItem
import com.lorvono.boostercleaner.utils.system.scan.GroupItem

/**
 * Junk groups (title, total size, a box for the whole group) with their files or app caches as
 * child rows. Checking writes straight into the GroupItem and ChildItem objects.
 */
class CleanAdapter(
    private val context: Context,
    val groupItems: List<GroupItem>,
    private val listener: OnGroupClickListener
) : BaseExpandableListAdapter() {

    interface OnGroupClickListener {
        fun onGroupClick(groupPosition: Int)
        fun onSelectItemHeader(position: Int, isCheck: Boolean)
        fun onSelectItem(groupPosition: Int, childPosition: Int, isCheck: Boolean)
    }

    override fun getGroupCount(): Int = groupItems.size

    override fun getChildrenCount(groupPosition: Int): Int = groupItems[groupPosition].childItems.size

    override fun getGroup(groupPosition: Int): GroupItem = groupItems[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): ChildItem =
        groupItems[groupPosition].childItems[childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(
        groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup
    ): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_junk_group, parent, false)
        val group = getGroup(groupPosition)

        view.findViewById<TextView>(R.id.tvGroupTitle).text = group.title
        view.findViewById<TextView>(R.id.tvGroupSize).text = Formatter.formatFileSize(context, group.total)

        val checkBox = view.findViewById<CheckBox>(R.id.ckGroup)
        checkBox.isChecked = isWholeGroupChecked(group)
        // The click has already toggled the box, so its state is read afterwards.
        checkBox.setOnClickListener {
            setGroupChecked(group, checkBox.isChecked)
            notifyDataSetChanged()
            listener.onSelectItemHeader(groupPosition, checkBox.isChecked)
        }

        // A clickable row keeps ExpandableListView from toggling the group itself, so only the
        // listener (which animates) opens and closes it.
        view.setOnClickListener { listener.onGroupClick(groupPosition) }
        return view
    }

    override fun getChildView(
        groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup
    ): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_junk, parent, false)
        val child = getChild(groupPosition, childPosition)

        view.findViewById<ImageView>(R.id.imgIconApp).setImageDrawable(child.applicationIcon)
        // item_junk is a shared row layout; its APK mark is shown only on old APK files (type 0).
        view.findViewById<ImageView>(R.id.imgFileApk).visibility =
            if (child.type == 0) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tvName).text = child.applicationName
        view.findViewById<TextView>(R.id.tvSize).text = Formatter.formatFileSize(context, child.cacheSize)

        val checkBox = view.findViewById<CheckBox>(R.id.ckItem)
        checkBox.isChecked = child.isCheck
        // Set again on each bind because rows are recycled and must write to the item now shown.
        checkBox.setOnClickListener {
            child.isCheck = checkBox.isChecked
            // Redraws the group row, whose box follows its children.
            notifyDataSetChanged()
            listener.onSelectItem(groupPosition, childPosition, child.isCheck)
        }
        return view
    }

    /**
     * The group box shows checked when every child is; a group without children shows its own
     * flag.
     */
    private fun isWholeGroupChecked(group: GroupItem): Boolean =
        if (group.childItems.isEmpty()) group.isCheck else group.childItems.all { it.isCheck }

    /**
     * Checks or unchecks all children through GroupItem.isCheck. Its setter skips an unchanged
     * value, and the flag goes stale once children are toggled one by one, so then the children
     * are set directly.
     */
    private fun setGroupChecked(group: GroupItem, flag: Boolean) {
        if (group.isCheck == flag) group.childItems.forEach { it.isCheck = flag }
        else group.isCheck = flag
    }
}
