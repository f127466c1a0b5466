/*
 * Shows and edits the app-wide configuration kept by the application object's preferences manager:
 * merchants, users, cloud or local mode, server URL, RMOZ network and node, and palm device state.
 * onCreate binds the layout, wires every control in setupViews and fills the views in
 * loadSettings. loadSettings runs again from onResume and after most dialog actions, so the
 * counts, mode, network and device status reflect the stored values. Dialogs collect input, write
 * it through the preferences manager and then rebuild the cloud client or RMOZ manager. Device
 * reconnects, template clearing and node tests run as lifecycleScope coroutines and report back
 * through showInfo or showError dialogs.
 */
package com.brilario.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.brilario.R
import com.brilario.BrilaRioApplication
import com.brilario.databinding.ActivitySettingsBinding
import kotlinx.coroutines.launch
import timber.log.Timber

class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other method runs; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivitySettingsBinding
    /**
     * Every preference, device and RMOZ call in this screen goes through this field, which is cast
     * from the Application object in onCreate.
     */
    private lateinit var app: BrilaRioApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must come before setupViews and loadSettings, because both read app; the cast throws
        // ClassCastException if the running Application is not a BrilaRioApplication.
        app = application as BrilaRioApplication

        setupViews()
        loadSettings()
    }

    private fun setupViews() {
        // Back button
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        // Merchant controls
        binding.btnAddMerchant.setOnClickListener {
            showAddMerchantDialog()
        }

        binding.btnManageMerchants.setOnClickListener {
            startActivity(Intent(this, MerchantListActivity::class.java))
        }

        // User management
        binding.btnViewUsers.setOnClickListener {
            startActivity(Intent(this, UserListActivity::class.java))
        }

        // Data reset
        binding.btnClearAllData.setOnClickListener {
            showClearDataConfirmation()
        }

        // Cloud Mode toggle
        binding.switchCloudMode.setOnCheckedChangeListener(null) // Clear previous listener
        binding.switchCloudMode.isChecked = app.preferencesManager.isCloudModeEnabled
        binding.switchCloudMode.setOnCheckedChangeListener { _, isChecked ->
            app.preferencesManager.isCloudModeEnabled = isChecked
            if (isChecked) {
                app.initializeCloudClient()
            }
            updateCloudModeUI()
            showInfo(if (isChecked) "Cloud mode enabled" else "Local mode enabled")
        }

        // Server configuration
        binding.btnConfigureServer.setOnClickListener {
            showServerConfigDialog()
        }

        // Network selection
        binding.btnSelectNetwork.setOnClickListener {
            showNetworkSelectionDialog()
        }

        // Configure current network node
        binding.btnConfigureNode.setOnClickListener {
            // The network type is read from preferences at click time, so this edits whichever
            // network was last applied, not one chosen in an open dialog.
            val networkType = app.preferencesManager.networkType
            showNodeConfigDialog(networkType)
        }

        // Reconnect device
        binding.btnReconnectDevice.setOnClickListener {
            reconnectDevice()
        }
    }

    /**
     * Refreshes every status view from preferences and the device manager. It is safe to call
     * repeatedly and is called from onResume and after saves, clears, reconnects and network
     * changes.
     */
    private fun loadSettings() {
        // Load merchant count
        val merchantCount = app.preferencesManager.getMerchantCount()
        binding.tvMerchantCount.text = "$merchantCount saved merchants"

        // Load user count
        val userCount = app.preferencesManager.getAllUserIds().size
        binding.tvUserCount.text = "$userCount registered users"

        // Load current Cloud Mode status
        binding.switchCloudMode.setOnCheckedChangeListener(null) // Clear previous listener
        binding.switchCloudMode.isChecked = app.preferencesManager.isCloudModeEnabled
        binding.switchCloudMode.setOnCheckedChangeListener { _, isChecked ->
            app.preferencesManager.isCloudModeEnabled = isChecked
            if (isChecked) {
                app.initializeCloudClient()
            }
            updateCloudModeUI()
            showInfo(if (isChecked) "Cloud mode enabled" else "Local mode enabled")
        }
        // Called directly because the switch listener is detached while isChecked is assigned, so
        // it never fires for the stored value.
        updateCloudModeUI()

        // Load current network configuration
        updateNetworkDisplay()

        // Load app version
        try {
            // Any failure here, for example a NameNotFoundException, falls back to showing
            // "Unknown" instead of crashing the screen.
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            binding.tvVersion.text = getString(R.string.settings_version, packageInfo.versionName)
        } catch (e: Exception) {
            binding.tvVersion.text = getString(R.string.settings_version, "Unknown")
        }

        // Device status
        val isConnected = app.palmVeinManager.isDeviceConnected()
        binding.tvDeviceStatus.text = if (isConnected) {
            getString(R.string.settings_device_connected)
        } else {
            getString(R.string.settings_device_disconnected)
        }
        binding.tvDeviceStatus.setTextColor(
            getColor(if (isConnected) R.color.success else R.color.error)
        )
    }

    /**
     * Cloud mode enables only the server button and local mode only the reconnect button, so
     * exactly one of the two is usable at a time.
     */
    private fun updateCloudModeUI() {
        val isCloudMode = app.preferencesManager.isCloudModeEnabled

        // Update status text
        binding.tvCloudModeStatus.text = if (isCloudMode) {
            "Cloud mode: ${app.preferencesManager.serverUrl}"
        } else {
            "Local mode (offline)"
        }

        // Enable/disable appropriate buttons based on mode
        binding.btnConfigureServer.isEnabled = isCloudMode
        binding.btnReconnectDevice.isEnabled = !isCloudMode
    }

    private fun showServerConfigDialog() {
        // Reuses the add-merchant layout: its name field takes the server URL and its address
        // field takes the port, with the hints replaced below.
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_merchant, null)
        val etServerUrl = dialogView.findViewById<android.widget.EditText>(R.id.etMerchantName)
        val etPort = dialogView.findViewById<android.widget.EditText>(R.id.etMerchantAddress)

        etServerUrl.hint = "Server URL"
        etPort.hint = "Port (optional)"
        etServerUrl.setText(app.preferencesManager.serverUrl)

        AlertDialog.Builder(this)
            .setTitle("Configure Cloud Server")
            .setView(dialogView)
            .setPositiveButton("Save") { _, _ ->
                val url = etServerUrl.text.toString().trim()
                val port = etPort.text.toString().trim()
                if (url.isNotEmpty()) {
                    val serverUrl = if (port.isNotEmpty()) {
                        "${url.substringBefore("://", "http")}://${url.substringAfter("://").substringBefore(':')}:$port"
                    } else if (!url.startsWith("http")) {
                        "http://$url:8080"
                    } else {
                        url
                    }
                    // Stored before initializeCloudClient so the client is built from the new URL;
                    // loadSettings then refreshes the status line, which shows serverUrl.
                    app.preferencesManager.serverUrl = serverUrl

                    // Reinitialize cloud client with new URL
                    app.initializeCloudClient()

                    loadSettings()
                    showInfo("Server configured: $serverUrl")
                } else {
                    // An empty URL leaves the previously stored server URL untouched.
                    showError("Server URL is required")
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showAddMerchantDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_merchant, null)
        val etName = dialogView.findViewById<android.widget.EditText>(R.id.etMerchantName)
        val etAddress = dialogView.findViewById<android.widget.EditText>(R.id.etMerchantAddress)

        AlertDialog.Builder(this)
            .setTitle("Add Merchant")
            .setView(dialogView)
            .setPositiveButton("Add") { _, _ ->
                val name = etName.text.toString().trim()
                val address = etAddress.text.toString().trim()

                // Both fields are required, and the address must also pass
                // rmozManager.isValidAddress before saveMerchant is called. The dialog closes on
                // Add in every case, so a rejected entry has to be typed again.
                if (name.isNotEmpty() && address.isNotEmpty()) {
                    if (app.rmozManager.isValidAddress(address)) {
                        app.preferencesManager.saveMerchant(name, address)
                        loadSettings()
                        showInfo("Merchant added successfully")
                    } else {
                        showError("Invalid RMOZ address")
                    }
                } else {
                    showError("Please fill all fields")
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showClearDataConfirmation() {
        // Confirmation guard: clearAllData only runs from the positive button.
        MaterialAlertDialogBuilder(this)
            .setTitle("Clear All Data")
            .setMessage("This will delete all users, wallets, and palm templates. This action cannot be undone.\n\nAre you sure?")
            .setPositiveButton("Delete All") { _, _ ->
                clearAllData()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Palm templates are cleared first, and preferences are wiped only if that Result succeeds, so
     * a device failure leaves users and merchants in place. Exceptions from either step are logged
     * with Timber and shown to the user.
     */
    private fun clearAllData() {
        // lifecycleScope ties the coroutine to this activity, so it is cancelled if the activity
        // is destroyed mid-operation.
        lifecycleScope.launch {
            try {
                // Clear palm templates
                val result = app.palmVeinManager.clearAllTemplates()

                if (result.isSuccess) {
                    // Clear preferences
                    app.preferencesManager.clearAll()

                    loadSettings()
                    showInfo("All data cleared successfully")
                } else {
                    showError("Failed to clear palm templates: ${result.exceptionOrNull()?.message}")
                }
            } catch (e: Exception) {
                Timber.e(e, "Error clearing data")
                showError("Error: ${e.message}")
            }
        }
    }

    private fun reconnectDevice() {
        lifecycleScope.launch {
            try {
                // Interim status shown before the suspend call; loadSettings at the end of both
                // the normal and the exception path overwrites it with the actual connection
                // state.
                binding.tvDeviceStatus.text = "Reconnecting..."
                binding.tvDeviceStatus.setTextColor(getColor(R.color.text_secondary))

                // A failed Result and a thrown exception are reported separately: the first shows
                // the Result's exception message, the second is also logged.
                val result = app.palmVeinManager.initializeDevice()

                if (result.isSuccess) {
                    showInfo("Device reconnected successfully")
                } else {
                    showError("Failed to reconnect: ${result.exceptionOrNull()?.message}")
                }

                loadSettings()
            } catch (e: Exception) {
                Timber.e(e, "Error reconnecting device")
                showError("Error: ${e.message}")
                loadSettings()
            }
        }
    }

    /**
     * Each network type keeps its own stored URL, port and API token; only privatenet has an extra
     * explorer URL. The dialog can edit a network other than the active one.
     */
    private fun showNodeConfigDialog(networkType: String) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_node_config, null)

        val etNodeUrl = dialogView.findViewById<android.widget.EditText>(R.id.etNodeUrl)
        val etNodePort = dialogView.findViewById<android.widget.EditText>(R.id.etNodePort)
        val etApiToken = dialogView.findViewById<android.widget.EditText>(R.id.etApiToken)
        val tilExplorerUrl = dialogView.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.tilExplorerUrl)
        val etExplorerUrl = dialogView.findViewById<android.widget.EditText>(R.id.etExplorerUrl)
        val tvExplorerHint = dialogView.findViewById<android.widget.TextView>(R.id.tvExplorerHint)

        // Load existing values for this network
        etNodeUrl.setText(app.preferencesManager.getNetworkNodeUrl(networkType))
        etNodePort.setText(app.preferencesManager.getNetworkNodePort(networkType))
        etApiToken.setText(app.preferencesManager.getNetworkApiToken(networkType))

        // Show explorer URL field only for PrivateNet
        if (networkType == "privatenet") {
            tilExplorerUrl.visibility = View.VISIBLE
            tvExplorerHint.visibility = View.VISIBLE
            etExplorerUrl.setText(app.preferencesManager.getPrivateNetExplorerUrl())
        }

        // Get friendly network name
        val networkName = when (networkType) {
            "mainnet" -> "MainNet"
            "testnet" -> "TestNet"
            "privatenet" -> "PrivateNet"
            else -> "Network"
        }

        MaterialAlertDialogBuilder(this)
            .setTitle("Configure $networkName Node")
            .setView(dialogView)
            .setPositiveButton("Save & Test") { _, _ ->
                val nodeUrl = etNodeUrl.text.toString().trim()
                // A blank port is saved as "443"; for example, URL "node" with an empty port is
                // stored as node "node", port "443".
                val nodePort = etNodePort.text.toString().trim().let { if (it.isEmpty()) "443" else it }
                val apiToken = etApiToken.text.toString().trim()

                // Only the node URL is required; an empty API token is stored as an empty string.
                if (nodeUrl.isNotEmpty()) {
                    // Save settings for this network
                    app.preferencesManager.setNetworkNodeConfig(networkType, nodeUrl, nodePort, apiToken)

                    // Save explorer URL for PrivateNet
                    if (networkType == "privatenet") {
                        val explorerUrl = etExplorerUrl.text.toString().trim()
                        app.preferencesManager.setPrivateNetExplorerUrl(explorerUrl)
                    }

                    // Apply to current network if it matches
                    if (networkType == app.preferencesManager.networkType) {
                        app.preferencesManager.rmozNodeUrl = nodeUrl
                        app.preferencesManager.rmozPort = nodePort
                        app.preferencesManager.rmozApiToken = apiToken
                        app.initializeRmozManager()
                        testNodeConnection()
                    } else {
                        showInfo("$networkName node configuration saved")
                    }

                    loadSettings()
                } else {
                    showError("Node URL is required")
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * An unknown stored type is shown as TestNet with the success color, matching the TestNet
     * fallback in showNetworkSelectionDialog.
     */
    private fun updateNetworkDisplay() {
        val networkType = app.preferencesManager.networkType
        val nodeUrl = app.preferencesManager.getCurrentNetworkNodeUrl()
        val nodePort = app.preferencesManager.getCurrentNetworkNodePort()

        // Update network type display
        val displayName = when (networkType) {
            "mainnet" -> "MainNet"
            "testnet" -> "TestNet"
            "privatenet" -> "PrivateNet"
            else -> "TestNet"
        }
        binding.tvCurrentNetworkType.text = displayName

        // Update node URL display
        binding.tvNodeUrl.text = "$nodeUrl:$nodePort"

        // Update network indicator color
        val indicatorColor = when (networkType) {
            "mainnet" -> R.color.error
            "testnet" -> R.color.success
            "privatenet" -> R.color.primary
            else -> R.color.success
        }
        binding.viewNetworkIndicator.setBackgroundColor(ContextCompat.getColor(this, indicatorColor))
    }

    /**
     * Lists all three networks with their stored endpoints, lets the user pick one and apply it,
     * or jump to editing one network's node settings.
     */
    private fun showNetworkSelectionDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_network_selection, null)

        // Find radio buttons
        val rbMainNet = dialogView.findViewById<android.widget.RadioButton>(R.id.rbMainNet)
        val rbTestNet = dialogView.findViewById<android.widget.RadioButton>(R.id.rbTestNet)
        val rbPrivateNet = dialogView.findViewById<android.widget.RadioButton>(R.id.rbPrivateNet)

        // Find URL text views
        val tvMainNetUrl = dialogView.findViewById<android.widget.TextView>(R.id.tvMainNetUrl)
        val tvTestNetUrl = dialogView.findViewById<android.widget.TextView>(R.id.tvTestNetUrl)
        val tvPrivateNetUrl = dialogView.findViewById<android.widget.TextView>(R.id.tvPrivateNetUrl)

        // Find edit buttons
        val btnEditMainNet = dialogView.findViewById<android.widget.ImageButton>(R.id.btnEditMainNet)
        val btnEditTestNet = dialogView.findViewById<android.widget.ImageButton>(R.id.btnEditTestNet)
        val btnEditPrivateNet = dialogView.findViewById<android.widget.ImageButton>(R.id.btnEditPrivateNet)

        // Load current URLs for display
        val mainNetUrl = app.preferencesManager.getNetworkNodeUrl("mainnet")
        val mainNetPort = app.preferencesManager.getNetworkNodePort("mainnet")
        tvMainNetUrl.text = "$mainNetUrl:$mainNetPort"

        val testNetUrl = app.preferencesManager.getNetworkNodeUrl("testnet")
        val testNetPort = app.preferencesManager.getNetworkNodePort("testnet")
        tvTestNetUrl.text = "$testNetUrl:$testNetPort"

        val privateNetUrl = app.preferencesManager.getNetworkNodeUrl("privatenet")
        val privateNetPort = app.preferencesManager.getNetworkNodePort("privatenet")
        tvPrivateNetUrl.text = "$privateNetUrl:$privateNetPort"

        // Set click listeners to ensure only one is selected at a time
        rbMainNet.setOnClickListener {
            rbMainNet.isChecked = true
            rbTestNet.isChecked = false
            rbPrivateNet.isChecked = false
        }

        rbTestNet.setOnClickListener {
            rbMainNet.isChecked = false
            rbTestNet.isChecked = true
            rbPrivateNet.isChecked = false
        }

        rbPrivateNet.setOnClickListener {
            rbMainNet.isChecked = false
            rbTestNet.isChecked = false
            rbPrivateNet.isChecked = true
        }

        // Check current network
        val currentNetwork = app.preferencesManager.networkType
        // Any stored value other than mainnet or privatenet preselects TestNet.
        when (currentNetwork) {
            "mainnet" -> {
                rbMainNet.isChecked = true
                rbTestNet.isChecked = false
                rbPrivateNet.isChecked = false
            }
            "privatenet" -> {
                rbMainNet.isChecked = false
                rbTestNet.isChecked = false
                rbPrivateNet.isChecked = true
            }
            else -> {
                rbMainNet.isChecked = false
                rbTestNet.isChecked = true
                rbPrivateNet.isChecked = false
            }
        }

        // Store dialog reference for edit buttons
        var networkSelectionDialog: AlertDialog? = null

        // Edit button listeners
        btnEditMainNet.setOnClickListener {
            networkSelectionDialog?.dismiss()
            showNodeConfigDialog("mainnet")
        }

        btnEditTestNet.setOnClickListener {
            networkSelectionDialog?.dismiss()
            showNodeConfigDialog("testnet")
        }

        btnEditPrivateNet.setOnClickListener {
            networkSelectionDialog?.dismiss()
            showNodeConfigDialog("privatenet")
        }

        // Build and show dialog
        networkSelectionDialog = MaterialAlertDialogBuilder(this)
            .setView(dialogView)
            .setPositiveButton("Apply") { _, _ ->
                // Determine selected network
                val selectedNetwork = when {
                    rbMainNet.isChecked -> "mainnet"
                    rbTestNet.isChecked -> "testnet"
                    rbPrivateNet.isChecked -> "privatenet"
                    else -> "testnet"
                }

                // Save selected network
                app.preferencesManager.networkType = selectedNetwork

                // Load and apply network-specific settings
                val selectedNodeUrl = app.preferencesManager.getNetworkNodeUrl(selectedNetwork)
                val selectedNodePort = app.preferencesManager.getNetworkNodePort(selectedNetwork)
                val selectedApiToken = app.preferencesManager.getNetworkApiToken(selectedNetwork)

                // Update global settings to match selected network
                app.preferencesManager.rmozNodeUrl = selectedNodeUrl
                app.preferencesManager.rmozPort = selectedNodePort
                app.preferencesManager.rmozApiToken = selectedApiToken

                // Reinitialize RMOZ manager
                app.initializeRmozManager()

                // Test connection
                testNodeConnection()

                loadSettings()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * A non-cancelable progress dialog covers the test; it is dismissed on both the result path
     * and the exception path. On success the Result's value is appended to the message.
     */
    private fun testNodeConnection() {
        lifecycleScope.launch {
            var progressDialog: AlertDialog? = null

            try {
                progressDialog = MaterialAlertDialogBuilder(this@SettingsActivity)
                    .setTitle("Testing Connection")
                    .setMessage("Connecting to RMOZ node...")
                    .setCancelable(false)
                    .show()

                val result = app.rmozManager.testConnection()
                progressDialog?.dismiss()

                if (result.isSuccess) {
                    showInfo("Node Connected\n\n${result.getOrNull()}")
                } else {
                    showError("Connection Failed\n\n${result.exceptionOrNull()?.message}")
                }
            } catch (e: Exception) {
                progressDialog?.dismiss()
                Timber.e(e, "Error testing node connection")
                showError("Error: ${e.message}")
            }
        }
    }

    /**
     * Each call opens a new dialog, so several errors in a row stack on top of each other.
     */
    private fun showError(message: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Error")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * Same behavior as showError, titled "Info"; used for confirmations and test results.
     */
    private fun showInfo(message: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Info")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * onResume also follows onCreate, so on first launch loadSettings runs twice; on return from
     * the merchant or user lists it refreshes their counts.
     */
    override fun onResume() {
        super.onResume()
        loadSettings()
    }
}
