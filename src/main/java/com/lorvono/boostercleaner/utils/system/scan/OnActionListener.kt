/*
 * Receives the cache scan's rows together with the sum of their sizes.
 */
package com.lorvono.boostercleaner.utils.system.scan

interface OnActionListener {
  fun onScanCompleted(totalSize: Long, result: List<ChildItem>)
}
