package com.brilario.ui

// Scan progress callback: reports the current and maximum scan count on the UI thread
internal class ScanProgressCallback(private val activity: PalmScanActivity) : (Int, Int) -> Unit {
    override fun invoke(count: Int, max: Int) {
        activity.runOnUiThread {
            activity.scanCount = count
            activity.maxScans = max
            activity.updateScanProgress()
            activity.startScanLineAnimation()
            activity.playBeepSound()
            activity.showScanSuccess()
        }
    }
}
