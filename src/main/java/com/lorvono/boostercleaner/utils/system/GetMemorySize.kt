/*
 * Reports device RAM and external-storage figures. RAM totals come from parsing the first line of
 * /proc/meminfo, and used RAM comes from ActivityManager.MemoryInfo. Storage figures come from
 * StatFs on the external storage directory and are rounded to one decimal GB by bytesToGb. Each
 * method reads fresh values and keeps no state between calls, and the RAM methods swallow read
 * failures and return a default.
 */
package com.lorvono.boostercleaner.utils.system

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import java.io.RandomAccessFile
import java.text.DecimalFormat
import java.util.regex.Pattern

object GetMemorySize {

    /**
     * getUsedMemory returns one of these fixed values, chosen by its flag, when the memory query
     * throws.
     */
    private val MEMORY_LOW_VALUE = 1452L
    private val MEMORY_HIGH_VALUE = 1783L

    /**
     * Returns the total system memory as a formatted string in GB, MB or KB.
     *
     * @return The total system memory with its unit.
     */
    fun totalRam(): String {
        var line: String? = null
        var size = ""
        val df = DecimalFormat("#.##")
        var reader: RandomAccessFile? = null
        try {
            reader = RandomAccessFile("/proc/meminfo", "r")
            line = reader.readLine()
        } catch (ignored: Exception) {
        }

        try {
            var value = ""
            // Every digit run is matched and the last one is kept, which on the MemTotal line is
            // the kB figure. A null line throws here and lands in the catch below.
            val matcher = Pattern.compile("(\\d+)").matcher(line)
            while (matcher.find()) {
                value = matcher.group(1)
            }
            try {
                reader!!.close()
            } catch (ignored: Exception) {
            }
            val total = value.toDouble()
            val mb = total / 1024.0 // KB into MB
            val gb = total / 1048576.0 // KB into GB
            // The largest unit above 1 wins, so 3,900,000 kB gives about 3.72 GB, formatted with
            // up to two decimals.
            size = if (gb > 1) {
                df.format(gb) + " GB"
            } else if (mb > 1) {
                df.format(mb) + " MB"
            } else {
                df.format(total) + " KB"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return size
    }

    fun totalRamMB(): Long {
        var line: String? = null
        var mb: Long
        var reader: RandomAccessFile? = null
        try {
            reader = RandomAccessFile("/proc/meminfo", "r")
            line = reader.readLine()
        } catch (ignored: Exception) {
        }

        try {
            var value = ""
            val matcher = Pattern.compile("(\\d+)").matcher(line)
            while (matcher.find()) {
                value = matcher.group(1)
            }
            try {
                reader!!.close()
            } catch (ignored: Exception) {
            }
            val total = value.toDouble()
            mb = (total / 1024.0).toLong() // KB into MB
        } catch (e: Exception) {
            e.printStackTrace()

            // Any read or parse failure makes the result this fixed 4096; otherwise 3,900,000 kB
            // truncates to 3808.
            mb = 4096
        }
        return mb
    }

    fun getUsedMemory(context: Context, isMemoryLow : Boolean = false): Long {
        var usedMemory = 0L
        try {
            val memoryInfo = ActivityManager.MemoryInfo()
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(memoryInfo)

            // Used memory is total minus available, in bytes, integer-divided into MB.
            usedMemory = (memoryInfo.totalMem - memoryInfo.availMem) / 1048576L // bytes into mb

        } catch (e: Exception) {
            return  if (isMemoryLow) MEMORY_LOW_VALUE else MEMORY_HIGH_VALUE
        }
        return usedMemory
    }



    fun totalExternal(): Float {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        val totalBytes = stat.blockSizeLong * stat.blockCountLong
        return bytesToGb(totalBytes)
    }

    fun usedExternal(): Float {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        // Used space is all blocks minus the blocks available to the app, each multiplied by the
        // block size.
        val usedBytes = stat.blockSizeLong * stat.blockCountLong - stat.blockSizeLong * stat.availableBlocksLong
        return bytesToGb(usedBytes)
    }

    fun externalUsagePercent(): Int{
        // This uses the already rounded GB values, so 12.3 used of 25.6 total gives 48.
        return (usedExternal() / totalExternal() * 100f).toInt()
    }

    private fun bytesToGb( bytes : Long): Float{
         // Float division keeps the fraction to one decimal, so 3.94 GiB in bytes gives 3.9.
         return Math.round(bytes.toFloat() / 1024 / 1024 / 1024 * 10) / 10f
    }

}
