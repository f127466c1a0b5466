package com.brilario

import android.app.Dialog
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Test helpers: the app, the main looper run until a condition holds, and the dialog on screen. */
fun app(): BrilaRioApplication = RuntimeEnvironment.getApplication() as BrilaRioApplication

/** Runs the main looper (and lets background threads work) until [condition] holds, or fails after [timeoutMs]. */
fun idleUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in ${timeoutMs}ms" }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** The message of the dialog on screen, once one shows one containing [part]. */
fun awaitDialogMessage(part: String, timeoutMs: Long = 15_000): String {
    var message = ""
    idleUntil(timeoutMs) {
        message = latestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""
        message.contains(part)
    }
    return message
}

/** Presses a button (android.R.id.button1 positive, button2 negative) of the dialog on screen. */
fun clickDialogButton(buttonId: Int = android.R.id.button1) {
    latestDialog()!!.findViewById<Button>(buttonId).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
