package com.brilario.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilario.R
import com.brilario.app
import com.brilario.awaitDialogMessage
import com.brilario.clickDialogButton
import com.brilario.latestDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Row [i] of a list, after a layout pass. */
internal fun RecyclerView.row(i: Int): View {
    // A RecyclerView creates no view holders until it is measured and laid out. A fixed 1080×1920
    // pass creates the visible rows.
    val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
    measure(spec(1080), spec(1920))
    layout(0, 0, 1080, 1920)
    // The !! fails if row i is not among the rows that fit in 1920 px.
    return findViewHolderForAdapterPosition(i)!!.itemView
}

internal fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/**
 * alertTitle is the AppCompat dialog's title view.
 */
internal fun dialogTitle(): String =
    latestDialog()!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()

/** Builds the activity this one just started, after checking it is a [cls]. */
internal fun <T : Activity> Activity.follow(cls: Class<T>): T {
    // nextStartedActivity removes the intent it returns, so each call yields the next started
    // activity.
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(cls.name, intent.component?.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {

    private val prefs get() = app().preferencesManager

    private fun saveTx(txId: String, amount: Double) {
        // The note and merchant contain "|", which checks that they come back intact in the
        // details.
        prefs.saveTransaction(txId, "RMZ1FROM", "RMZ1TO", amount, "table 4 | 2 coffees", "Cafe | Bar")
        // Keeps the two saves at least 5 ms apart, so the newest-first order does not hinge on
        // equal save times.
        Thread.sleep(5)
    }

    @Test
    fun listsNewestFirstShowsDetailsAndClearsAfterConfirmation() {
        saveTx("tx-old", 1.5)
        saveTx("tx-new", 2.0)
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)

        assertEquals("2 transactions", history.text(R.id.tvTransactionCount))
        // Row 0 is the later save, shown as a debit.
        assertEquals("- 2.0 SAR", list.row(0).findViewById<TextView>(R.id.tvAmount).text)
        assertEquals("- 1.5 SAR", list.row(1).findViewById<TextView>(R.id.tvAmount).text)
        list.row(0).performClick()
        val details = awaitDialogMessage("tx-new")
        assertTrue(details.startsWith("Transaction ID:"))
        assertTrue(details.contains("From: Cafe | Bar") && details.contains("Note: table 4 | 2 coffees"))
        assertEquals("Transaction Details", dialogTitle())
        // button2 is the negative button. It closes the details without acting.
        clickDialogButton(android.R.id.button2)

        history.findViewById<View>(R.id.btnClearHistory).performClick()
        awaitDialogMessage("Delete all transaction history?")
        clickDialogButton()
        assertEquals("0 transactions", history.text(R.id.tvTransactionCount))
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.tvEmpty).visibility)
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.GONE, history.findViewById<View>(R.id.btnClearHistory).visibility)
        assertTrue(prefs.getAllTransactions().isEmpty())
    }

    @Test
    fun explorerButtonOpensThePrivateNetExplorerOrOffersToCopyTheId() {
        prefs.networkType = "privatenet"
        // The transaction id is appended to this prefix to form the explorer link.
        prefs.setPrivateNetExplorerUrl("https://explorer.test/tx/")
        saveTx("tx-1", 1.0)
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val explorer = history.findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<View>(R.id.btnDetails)

        explorer.performClick()
        val view = shadowOf(history).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://explorer.test/tx/tx-1", view.dataString)

        // With an empty explorer URL, the button falls back to a dialog. Its positive button
        // copies the id.
        prefs.setPrivateNetExplorerUrl("")
        explorer.performClick()
        assertTrue(awaitDialogMessage("tx-1").startsWith("Block explorers are not available"))
        assertEquals("No Explorer Available", dialogTitle())
        clickDialogButton()
        val clipboard = history.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("tx-1", clipboard.primaryClip!!.getItemAt(0).text)
    }
}
