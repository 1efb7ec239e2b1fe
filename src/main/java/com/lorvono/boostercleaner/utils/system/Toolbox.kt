/*
 * Helpers that filter the task list against an ignore list and tell user apps from system apps.
 */
package com.lorvono.boostercleaner.utils.system

import android.content.pm.ApplicationInfo

class Toolbox {

    companion object{
        fun getLstTaskFilterIgnore(lstInput: List<TaskInfo>): List<TaskInfo>{
            val lstOutPut = ArrayList<TaskInfo>()
            val lstIgnore = ArrayList<String>()

            if (lstInput.isNotEmpty()) {
                // The ignore list is created empty just above, so any non-empty input is returned
                // as the same list object. Only an empty input reaches the final return, which
                // yields a new empty list.
                if (lstIgnore.isEmpty()) {
                    return lstInput
                } else {
                    for (ti in lstInput) {
                        var isIgnore = false

                        for (sIgnore in lstIgnore) {
                            if (ti.packageName.equals(sIgnore, ignoreCase = false)) {
                                isIgnore = true
                                break
                            }
                        }

                        if (!isIgnore) {
                            lstOutPut.add(ti)
                        }
                    }
                }
            }

            return lstOutPut
        }

        /**
         * Is this a user application?
         *
         * @return true if this is neither a system app nor an updated system app, false otherwise
         */
        fun isUserApp(ai: ApplicationInfo): Boolean {
            val mask = ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
            // and binds tighter than ==, so an app with FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP set
            // gives a non-zero result and returns false.
            return ai.flags and mask == 0
        }
    }
}
