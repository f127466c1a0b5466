/*
 * Shows the merchants saved in the application's preferences manager as a scrolling list, where
 * each one can be made active or deleted. onCreate must call setupViews before loadMerchants,
 * because loading notifies the adapter that setupViews creates. The activity and its adapter share
 * one mutable list: loadMerchants refills it in place and the adapter reads it by position.
 * Setting a merchant active stores it and closes the screen, while deleting asks for confirmation
 * and then reloads.
 */
package com.brilario.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.brilario.R
import com.brilario.BrilaRioApplication
import com.brilario.databinding.ActivityMerchantListBinding

class MerchantListActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMerchantListBinding
    private lateinit var app: BrilaRioApplication
    private lateinit var adapter: MerchantAdapter
    /**
     * This stays a single instance so the adapter, which holds this same list, sees each reload
     * without being rebuilt.
     */
    private val merchants = mutableListOf<Merchant>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMerchantListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        app = application as BrilaRioApplication

        setupViews()
        loadMerchants()
    }

    private fun setupViews() {
        binding.toolbar.setNavigationOnClickListener { finish() }

        adapter = MerchantAdapter(
            merchants,
            onSetActiveClick = { merchant -> setActiveMerchant(merchant) },
            onDeleteClick = { merchant -> showDeleteConfirmation(merchant) }
        )

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@MerchantListActivity)
            // Inside apply, a bare adapter names the RecyclerView property, so the activity's
            // field must be qualified.
            adapter = this@MerchantListActivity.adapter
        }
    }

    /**
     * The list is replaced with a fresh read rather than patched, so it matches what is stored; an
     * empty result hides the list and shows the empty-state text.
     */
    private fun loadMerchants() {
        merchants.clear()
        merchants.addAll(app.preferencesManager.getAllMerchants())
        adapter.notifyDataSetChanged()

        binding.tvEmpty.visibility = if (merchants.isEmpty()) View.VISIBLE else View.GONE
        binding.recyclerView.visibility = if (merchants.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The merchant is stored by name and address, and then the activity finishes so the user
     * returns at once.
     */
    private fun setActiveMerchant(merchant: Merchant) {
        app.preferencesManager.setActiveMerchant(merchant.name, merchant.address)
        Toast.makeText(this, "${merchant.name} set as active merchant", Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun showDeleteConfirmation(merchant: Merchant) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Delete Merchant")
            .setMessage("Delete ${merchant.name}?")
            .setPositiveButton("Delete") { _, _ ->
                app.preferencesManager.deleteMerchant(merchant.name)
                // The list is reloaded from storage rather than the row being removed locally, so
                // it shows whatever remains after the delete by name.
                loadMerchants()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private class MerchantAdapter(
        private val merchants: List<Merchant>,
        private val onSetActiveClick: (Merchant) -> Unit,
        private val onDeleteClick: (Merchant) -> Unit
    ) : RecyclerView.Adapter<MerchantAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvName: TextView = view.findViewById(R.id.tvMerchantName)
            val tvAddress: TextView = view.findViewById(R.id.tvMerchantAddress)
            val btnSetActive: View = view.findViewById(R.id.btnSetActive)
            val btnDelete: View = view.findViewById(R.id.btnDelete)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_merchant, parent, false)
            return ViewHolder(view)
        }

        /**
         * Each bind replaces the click listeners with ones that capture this position's merchant,
         * so a recycled row does not act on the merchant it showed before.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val merchant = merchants[position]
            holder.tvName.text = merchant.name
            holder.tvAddress.text = merchant.address
            holder.btnSetActive.setOnClickListener { onSetActiveClick(merchant) }
            holder.btnDelete.setOnClickListener { onDeleteClick(merchant) }
        }

        override fun getItemCount(): Int = merchants.size
    }
}
