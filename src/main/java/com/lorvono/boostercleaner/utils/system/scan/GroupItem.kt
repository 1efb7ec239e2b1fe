/*
 * Holds one junk category with its children; setting isCheck copies the new state onto every
 * child.
 */
package com.lorvono.boostercleaner.utils.system.scan

class GroupItem {
    var title: String? = null
    var total: Long = 0
    var type = TYPE_FILE
    var childItems: List<ChildItem> = ArrayList()
    var isCheck = false
        set(flag) {
            // An unchanged value returns early, leaving individually toggled children as they are.
            if (isCheck == flag) {
                return
            }
            for (item in childItems) {
                item.isCheck = flag
            }
            field = flag
        }

    companion object {
        const val TYPE_FILE = 0
        const val TYPE_CACHE = 1
    }
}
