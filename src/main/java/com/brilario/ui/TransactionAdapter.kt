/*
 * Binds a fixed list of Transaction records to item_transaction rows in a RecyclerView. Each row
 * shows the amount as an outgoing charge, a shortened recipient address, a formatted time and a
 * fixed confirmed label. Tapping the row calls onViewDetailsClick, and tapping btnDetails calls
 * onViewOnExplorerClick.
 */
package com.brilario.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilario.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TransactionAdapter(
    private val transactions: List<Transaction>,
    private val onViewDetailsClick: (Transaction) -> Unit,
    private val onViewOnExplorerClick: (Transaction) -> Unit
) : RecyclerView.Adapter<TransactionAdapter.ViewHolder>() {

    /**
     * One formatter is shared by all rows and uses the device locale; Date reads each timestamp as
     * epoch milliseconds.
     */
    private val dateFormat = SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_transaction, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tx = transactions[position]

        holder.tvAmount.text = "- ${tx.amount} SAR"
        // An address longer than 20 chars keeps its first and last 10 around "...", so a 42-char
        // address shows as 23 chars; an address of 20 or fewer is shown whole.
        holder.tvTo.text = "To: ${if (tx.toAddress.length > 20) "${tx.toAddress.substring(0, 10)}...${tx.toAddress.substring(tx.toAddress.length - 10)}" else tx.toAddress}"
        holder.tvDate.text = dateFormat.format(Date(tx.timestamp))
        holder.tvStatus.text = "✓ Confirmed"

        holder.itemView.setOnClickListener {
            onViewDetailsClick(tx)
        }

        holder.btnDetails.setOnClickListener {
            onViewOnExplorerClick(tx)
        }
    }

    override fun getItemCount(): Int = transactions.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvAmount: TextView = view.findViewById(R.id.tvAmount)
        val tvTo: TextView = view.findViewById(R.id.tvTo)
        val tvDate: TextView = view.findViewById(R.id.tvDate)
        val tvStatus: TextView = view.findViewById(R.id.tvStatus)
        val btnDetails: View = view.findViewById(R.id.btnDetails)
    }
}
