package com.brilario.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.brilario.R
import com.brilario.BrilaRioApplication
import com.brilario.data.cloud.UserInfo
import com.brilario.databinding.ActivityUserListBinding
import kotlinx.coroutines.launch

class UserListActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUserListBinding
    private lateinit var app: BrilaRioApplication
    private lateinit var adapter: UserAdapter
    private val users = mutableListOf<UserInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUserListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        app = application as BrilaRioApplication

        setupViews()
        loadUsers()
    }

    private fun setupViews() {
        binding.toolbar.setNavigationOnClickListener { finish() }

        adapter = UserAdapter(
            users,
            onDeleteClick = { user -> showDeleteConfirmation(user) }
        )

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@UserListActivity)
            adapter = this@UserListActivity.adapter
        }
    }

    private fun loadUsers() {
        lifecycleScope.launch {
            val loaded = if (app.preferencesManager.isCloudModeEnabled) loadCloudUsers() else loadLocalUsers()
            users.clear()
            users.addAll(loaded)
            adapter.notifyDataSetChanged()

            binding.tvUserCount.text = "${users.size} registered users"
            binding.tvEmpty.visibility = if (users.isEmpty()) View.VISIBLE else View.GONE
            binding.recyclerView.visibility = if (users.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun loadLocalUsers(): List<UserInfo> {
        val prefs = app.preferencesManager
        return prefs.getAllUserIds().map { userId ->
            UserInfo(
                userId = userId,
                palmId = prefs.getPalmId(userId) ?: "",
                name = prefs.getUserName(userId) ?: "Unknown",
                phone = prefs.getUserPhone(userId) ?: "",
                walletAddress = prefs.getWalletAddress(userId) ?: ""
            )
        }
    }

    private suspend fun loadCloudUsers(): List<UserInfo> {
        if (app.cloudPalmManager == null) {
            app.initializeCloudClient()
        }
        return app.cloudPalmManager!!.getAllUsers().getOrElse { error ->
            Toast.makeText(this, "Failed to load cloud users: ${error.message}", Toast.LENGTH_SHORT).show()
            emptyList()
        }
    }

    private fun showDeleteConfirmation(user: UserInfo) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Delete User")
            .setMessage("Delete ${user.name} (${user.userId})?")
            .setPositiveButton("Delete") { _, _ -> deleteUser(user) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun deleteUser(user: UserInfo) {
        lifecycleScope.launch {
            app.preferencesManager.getPalmId(user.userId)?.let { app.palmVeinManager.deleteTemplate(it) }
            app.preferencesManager.deleteUser(user.userId)
            if (app.preferencesManager.isCloudModeEnabled) {
                app.cloudPalmManager?.deleteUser(user.userId)?.onFailure { error ->
                    Toast.makeText(this@UserListActivity, "Failed to delete cloud user: ${error.message}", Toast.LENGTH_SHORT).show()
                }
            }
            loadUsers()
        }
    }

    private class UserAdapter(
        private val users: List<UserInfo>,
        private val onDeleteClick: (UserInfo) -> Unit
    ) : RecyclerView.Adapter<UserAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvName: TextView = view.findViewById(R.id.tvUserName)
            val tvUserId: TextView = view.findViewById(R.id.tvUserId)
            val tvWalletAddress: TextView = view.findViewById(R.id.tvWalletAddress)
            val btnDelete: View = view.findViewById(R.id.btnDelete)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val user = users[position]
            holder.tvName.text = user.name
            holder.tvUserId.text = user.userId
            holder.tvWalletAddress.text = user.walletAddress
            holder.btnDelete.setOnClickListener { onDeleteClick(user) }
        }

        override fun getItemCount(): Int = users.size
    }
}
