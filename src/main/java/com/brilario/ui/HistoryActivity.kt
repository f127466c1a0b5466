/*
 * Shows the stored transaction history as a list with the newest first, a details dialog for each
 * entry, a link out to a block explorer, and a clear-all action. onCreate binds the layout and
 * gets the application object, then setupViews builds the adapter over the shared transactions
 * list, and loadTransactions refills that list from preferencesManager. The adapter gets two
 * callbacks: one shows the details dialog and the other opens the explorer for the transaction's
 * txId. Clearing history deletes through preferencesManager and then runs the same reload.
 */
package com.brilario.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.brilario.BrilaRioApplication
import com.brilario.databinding.ActivityHistoryBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityHistoryBinding
    private lateinit var app: BrilaRioApplication
    private lateinit var adapter: TransactionAdapter
    /**
     * Passed to the adapter once and refilled in place by loadTransactions, never reassigned.
     */
    private val transactions = mutableListOf<Transaction>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        app = application as BrilaRioApplication

        // Order matters: loadTransactions calls notifyDataSetChanged on the lateinit adapter,
        // which would throw if setupViews had not created it yet.
        setupViews()
        loadTransactions()
    }

    private fun setupViews() {
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        binding.btnClearHistory.setOnClickListener {
            showClearHistoryConfirmation()
        }

        adapter = TransactionAdapter(transactions, { transaction ->
            showTransactionDetails(transaction)
        }) { transaction ->
            openExplorer(transaction.txId)
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
    }

    private fun loadTransactions() {
        transactions.clear()
        transactions.addAll(app.preferencesManager.getAllTransactions())
        // Newest first, so timestamps 100, 300, 200 end up as 300, 200, 100.
        transactions.sortByDescending { it.timestamp }

        // The whole list is replaced, so every row is refreshed instead of single items.
        adapter.notifyDataSetChanged()

        // Show/hide empty state
        binding.tvEmpty.visibility = if (transactions.isEmpty()) View.VISIBLE else View.GONE
        // With zero transactions only the empty text shows; with one or more, the list and the
        // clear button show instead.
        binding.recyclerView.visibility = if (transactions.isEmpty()) View.GONE else View.VISIBLE
        binding.btnClearHistory.visibility =
            if (transactions.isEmpty()) View.GONE else View.VISIBLE

        // Update transaction count
        binding.tvTransactionCount.text = "${transactions.size} transactions"
    }

    private fun showTransactionDetails(transaction: Transaction) {
        // Month names follow the device locale, and HH gives a 24-hour clock.
        val formatter = SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault())
        val dateTime = formatter.format(Date(transaction.timestamp))

        // trimIndent strips the shared leading indentation so the text starts flush left, and the
        // blank lines separate the fields.
        val message = """
            Transaction ID:
            ${transaction.txId}
            
            From: ${transaction.userName}
            ${transaction.fromAddress}
            
            To:
            ${transaction.toAddress}
            
            Amount: ${transaction.amount} SAR
            
            Note: ${transaction.note}
            
            Date: $dateTime
        """.trimIndent()

        MaterialAlertDialogBuilder(this)
            .setTitle("Transaction Details")
            .setMessage(message)
            .setPositiveButton("View on Explorer") { _, _ ->
                openExplorer(transaction.txId)
            }
            .setNegativeButton("Close", null)
            .show()
    }

    private fun openExplorer(txId: String) {
        // An empty string from getExplorerUrl is taken to mean this network has no explorer.
        val explorerUrl = app.preferencesManager.getExplorerUrl(txId)
        if (explorerUrl.isNotEmpty()) {
            // ACTION_VIEW hands the URL to whichever installed app handles it.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(explorerUrl))
            startActivity(intent)
        } else {
            MaterialAlertDialogBuilder(this)
                .setTitle("No Explorer Available")
                .setMessage("Block explorers are not available for private networks.\n\nTransaction ID:\n$txId")
                .setPositiveButton("Copy TX ID") { _, _ ->
                    val clipboard =
                        getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clip =
                        ClipData.newPlainText(
                            "Transaction ID",
                            txId
                        )
                    // The id is copied as plain text under the label "Transaction ID".
                    clipboard.setPrimaryClip(clip)
                }
                .setNegativeButton("Close", null)
                .show()
        }
    }

    private fun showClearHistoryConfirmation() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Clear History")
            .setMessage("Delete all transaction history?\n\nThis action cannot be undone.")
            .setPositiveButton("Delete All") { _, _ ->
                app.preferencesManager.clearTransactionHistory()
                // Reloads right after deleting, so the list, count and empty state match storage.
                loadTransactions()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
