/*
 * Turns a three- or four-digit count into a truncated comma-decimal string: 3808 gives 3,80 and
 * 512 gives 0,51. Any other length yields nothing.
 */
package com.lorvono.boostercleaner.utils.system

object MemoryFormatter {

    fun formatMemoryToGb(memorySize: Long): String {
        val builder: StringBuilder = StringBuilder("")

        if (memorySize.toString().length == 4) {
            builder.append(memorySize.toString(), 0, 3)
            builder.insert(1, ",")
        } else if (memorySize.toString().length == 3) {
            builder.append("0")
            builder.append(memorySize.toString(), 0, 2)
            builder.insert(1, ",")
        }
        return builder.toString()
    }
}
