package com.brilario.data.local

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.brilario.ui.Merchant
import com.brilario.ui.Transaction
import timber.log.Timber

/**
 * Secure preferences manager for RMOZ Pay.
 *
 * Handles encryption of sensitive data using EncryptedSharedPreferences.
 *
 * Security features:
 * - Encrypted storage for private keys and mnemonics
 * - Regular storage for public information
 * - Automatic security master key generation
 */
class PreferencesManager(context: Context) {

    companion object {
        private const val ENCRYPTED_PREFS_FILE = "rmoz_pay_secure_prefs"
        private const val REGULAR_PREFS_FILE = "rmoz_pay_prefs"

        // Encrypted keys
        private const val KEY_PRIVATE_KEY = "private_key"
        private const val KEY_MNEMONIC = "mnemonic"

        // Regular keys
        private const val KEY_WALLET_ADDRESS = "wallet_address"
        private const val KEY_WALLET_ADDRESS_HEX = "wallet_address_hex"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_PHONE = "user_phone"
        private const val KEY_PALM_ID = "palm_id"
        private const val KEY_ALL_USER_IDS = "all_user_ids"

        // Settings keys
        private const val KEY_NETWORK = "network"
        private const val KEY_SERVER_URL = "server_url"
        private const val KEY_CLOUD_MODE_ENABLED = "cloud_mode_enabled"
        private const val KEY_LAST_SYNC = "last_sync"

        // Merchant keys
        private const val KEY_MERCHANT_PREFIX = "merchant_"
        private const val KEY_ALL_MERCHANTS = "all_merchants"
        private const val KEY_ACTIVE_MERCHANT_NAME = "active_merchant_name"
        private const val KEY_ACTIVE_MERCHANT_ADDRESS = "active_merchant_address"

        // Transaction keys
        private const val KEY_TX_PREFIX = "tx_"
        private const val KEY_ALL_TRANSACTIONS = "all_transactions"

        // Network constants
        const val NETWORK_MAINNET = "mainnet"
        const val NETWORK_TESTNET = "testnet"
        const val NETWORK_PRIVATENET = "privatenet"

        // RMOZ Node defaults for mobile app connections
        const val DEFAULT_MAINNET_URL = "http://203.0.113.10"
        const val DEFAULT_TESTNET_URL = "http://203.0.113.10"
        const val DEFAULT_PRIVATENET_URL = "http://localhost"
        const val DEFAULT_PORT = "8081"
        const val DEFAULT_PRIVATENET_PORT = "8081"
        
        // Explorer URLs (empty)
        const val TESTNET_EXPLORER_URL = ""
        const val MAINNET_EXPLORER_URL = ""
    }

    // Master key for encryption
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    // Encrypted preferences for sensitive data (private keys, mnemonics)
    private val encryptedPrefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        ENCRYPTED_PREFS_FILE,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    // Regular preferences for non-sensitive data
    private val regularPrefs: SharedPreferences = context.getSharedPreferences(
        REGULAR_PREFS_FILE,
        Context.MODE_PRIVATE
    )

    // ==================== Multi-User Support ====================

    /**
     * Save user wallet with unique user ID.
     */
    fun saveUser(
        userId: String,
        walletAddress: String,
        publicKeyHex: String,
        privateKey: String,
        mnemonic: String,
        fullName: String,
        phone: String,
        palmId: String
    ) {
        // Save sensitive data to encrypted storage
        encryptedPrefs.edit {
            // Every per-user key is the prefix plus "_" plus userId, and the getters and
            // deleteUser must build them the same way. This edit and the one below are separate
            // apply() calls on two files, so neither is atomic with the other.
            putString(KEY_PRIVATE_KEY + "_" + userId, privateKey)
            putString(KEY_MNEMONIC + "_" + userId, mnemonic)
        }

        // Save non-sensitive data to regular storage
        regularPrefs.edit {
            putString(KEY_WALLET_ADDRESS + "_" + userId, walletAddress)
            putString(KEY_WALLET_ADDRESS_HEX + "_" + userId, publicKeyHex)
            putString(KEY_USER_NAME + "_" + userId, fullName)
            putString(KEY_USER_PHONE + "_" + userId, phone)
            putString(KEY_PALM_ID + "_" + userId, palmId)
        }

        // Track all user IDs
        val allUserIds = getAllUserIds().toMutableList()
        // The index is rewritten only for a new ID. Saving an existing user overwrites its fields
        // in place and keeps its position in the list.
        if (userId !in allUserIds) {
            allUserIds.add(userId)
            regularPrefs.edit {
                putString(KEY_ALL_USER_IDS, allUserIds.joinToString(","))
            }
        }

        Timber.d("User saved: $userId")
    }

    /**
     * Get wallet address for specific user.
     */
    fun getWalletAddress(userId: String): String? {
        return regularPrefs.getString(KEY_WALLET_ADDRESS + "_" + userId, null)
    }

    /**
     * Get public key hex for specific user.
     */
    fun getPublicKeyHex(userId: String): String? {
        return regularPrefs.getString(KEY_WALLET_ADDRESS_HEX + "_" + userId, null)
    }

    /**
     * Get encrypted private key for specific user.
     */
    fun getPrivateKey(userId: String): String? {
        return encryptedPrefs.getString(KEY_PRIVATE_KEY + "_" + userId, null)
    }

    /**
     * Get encrypted mnemonic for specific user.
     */
    fun getMnemonic(userId: String): String? {
        return encryptedPrefs.getString(KEY_MNEMONIC + "_" + userId, null)
    }

    /**
     * Get user name for specific user.
     */
    fun getUserName(userId: String): String? {
        return regularPrefs.getString(KEY_USER_NAME + "_" + userId, null)
    }
    
    /**
     * Get user phone for specific user.
     */
    fun getUserPhone(userId: String): String? {
        return regularPrefs.getString(KEY_USER_PHONE + "_" + userId, null)
    }

    /**
     * Get palm ID for specific user.
     */
    fun getPalmId(userId: String): String? {
        return regularPrefs.getString(KEY_PALM_ID + "_" + userId, null)
    }

    /**
     * Get user ID by palm ID.
     */
    fun getUserByPalmId(palmId: String): String? {
        for (userId in getAllUserIds()) {
            // Scans in index order and returns the first match, so if two users share a palm ID
            // the one saved earlier wins. Each user costs one read.
            if (getPalmId(userId) == palmId) {
                return userId
            }
        }
        return null
    }

    /**
     * Check if user exists.
     */
    fun userExists(userId: String): Boolean {
        // Existence depends on the wallet address entry alone. A user listed in the index but
        // without an address reports false.
        return getWalletAddress(userId) != null
    }

    /**
     * Get list of all user IDs.
     */
    fun getAllUserIds(): List<String> {
        val ids = regularPrefs.getString(KEY_ALL_USER_IDS, "") ?: ""
        // The empty check comes first because "".split(",") returns one empty entry, not an empty
        // list. IDs are joined without encoding, so an ID must not contain a comma to come back as
        // a single entry.
        return if (ids.isEmpty()) emptyList() else ids.split(",")
    }

    /**
     * Delete user data.
     */
    fun deleteUser(userId: String) {
        // Remove sensitive data
        encryptedPrefs.edit {
            remove(KEY_PRIVATE_KEY + "_" + userId)
            remove(KEY_MNEMONIC + "_" + userId)
        }

        // Remove non-sensitive data
        regularPrefs.edit {
            remove(KEY_WALLET_ADDRESS + "_" + userId)
            remove(KEY_WALLET_ADDRESS_HEX + "_" + userId)
            remove(KEY_USER_NAME + "_" + userId)
            remove(KEY_USER_PHONE + "_" + userId)
            remove(KEY_PALM_ID + "_" + userId)
        }

        // Update user IDs list
        val allUserIds = getAllUserIds().toMutableList()
        // Removes only the first occurrence. The index is rewritten even when the ID was not
        // present.
        allUserIds.remove(userId)
        regularPrefs.edit {
            putString(KEY_ALL_USER_IDS, allUserIds.joinToString(","))
        }

        Timber.d("User deleted: $userId")
    }

    // ==================== Network Settings ====================

    fun setNetwork(network: String) {
        regularPrefs.edit {
            putString(KEY_NETWORK, network)
        }
    }

    fun getNetwork(): String {
        // Reads the "network" key, which is separate from the "network_type" key behind
        // networkType and the getCurrent* methods. Setting one does not change the other, and both
        // default to testnet.
        return regularPrefs.getString(KEY_NETWORK, NETWORK_TESTNET) ?: NETWORK_TESTNET
    }

    // ==================== Cloud Mode Settings ====================
    
    /**
     * Get cloud mode enabled state.
     * Default: false
     */
    var isCloudModeEnabled: Boolean
    get() {
        return regularPrefs.getBoolean(KEY_CLOUD_MODE_ENABLED, false)
    }
    
    /**
     * Set cloud mode enabled state.
     */
    set(enabled) {
        // commit = true writes synchronously, so the value is on disk before the setter returns,
        // and the calling thread blocks until then.
        regularPrefs.edit(commit = true) {
            putBoolean(KEY_CLOUD_MODE_ENABLED, enabled)
        }
        Timber.d("Cloud mode set to: $enabled")
    }
    
    /**
     * Set cloud server URL.
     */
    var serverUrl: String
    set(url) {
        regularPrefs.edit(commit = true) {
            putString(KEY_SERVER_URL, url)
        }
        Timber.d("Server URL set to: $url")
    }

    get() {
        return regularPrefs.getString(KEY_SERVER_URL, "https://cloud-server.example") ?: "https://cloud-server.example"
    }

    fun setLastSync(timestamp: Long) {
        regularPrefs.edit {
            putLong(KEY_LAST_SYNC, timestamp)
        }
    }

    fun getLastSync(): Long {
        // Returns 0 when no sync has been recorded.
        return regularPrefs.getLong(KEY_LAST_SYNC, 0)
    }

    /**
     * Save merchant.
     */
    fun saveMerchant(name: String, address: String) {
        regularPrefs.edit {
            putString(KEY_MERCHANT_PREFIX + name, address)
        }

        // Track all merchant names
        val allMerchants = getAllMerchantNames().toMutableList()
        if (name !in allMerchants) {
            allMerchants.add(name)
            regularPrefs.edit {
                // Names are Uri-encoded before joining so that a comma inside a name survives the
                // split; "Cafe, Main" is stored as "Cafe%2C%20Main". The per-merchant entry keeps
                // the raw name in its key.
                putString(KEY_ALL_MERCHANTS, allMerchants.joinToString(",") { Uri.encode(it) })
            }
        }

        Timber.d("Merchant saved: $name")
    }

    /**
     * Get merchant address by name.
     */
    fun getMerchantAddress(name: String): String? {
        return regularPrefs.getString(KEY_MERCHANT_PREFIX + name, null)
    }

    /**
     * Get list of all merchant names.
     */
    fun getAllMerchantNames(): List<String> {
        val merchants = regularPrefs.getString(KEY_ALL_MERCHANTS, "") ?: ""
        // Decoding mirrors the encoding in saveMerchant and deleteMerchant. The names returned are
        // raw, so they match the keys built from KEY_MERCHANT_PREFIX.
        return if (merchants.isEmpty()) emptyList() else merchants.split(",").map { Uri.decode(it) }
    }

    /**
     * Get all merchants as Merchant objects.
     */
    fun getAllMerchants(): List<Merchant> {
        return getAllMerchantNames().mapNotNull { name ->
            val address = getMerchantAddress(name)
            // Index names whose address entry is missing are skipped, so this list can be shorter
            // than getMerchantCount(), which counts index entries.
            if (address != null) Merchant(name, address) else null
        }
    }

    /**
     * Get merchant count.
     */
    fun getMerchantCount(): Int {
        return getAllMerchantNames().size
    }

    /**
     * Delete merchant.
     */
    fun deleteMerchant(name: String) {
        regularPrefs.edit {
            remove(KEY_MERCHANT_PREFIX + name)
        }

        // Update merchant names list
        val allMerchants = getAllMerchantNames().toMutableList()
        // Only the merchant's own entries are removed here. The active merchant is stored
        // separately with its own copy of the address, so it is cleared below only when its name
        // matches.
        allMerchants.remove(name)
        regularPrefs.edit {
            putString(KEY_ALL_MERCHANTS, allMerchants.joinToString(",") { Uri.encode(it) })
        }

        // Clear active merchant if it's the one being deleted
        if (getActiveMerchantName() == name) {
            clearActiveMerchant()
        }

        Timber.d("Merchant deleted: $name")
    }

    /**
     * Set active merchant.
     */
    fun setActiveMerchant(name: String, address: String) {
        regularPrefs.edit {
            putString(KEY_ACTIVE_MERCHANT_NAME, name)
            putString(KEY_ACTIVE_MERCHANT_ADDRESS, address)
        }
        Timber.d("Active merchant set: $name")
    }

    /**
     * Get active merchant name.
     */
    fun getActiveMerchantName(): String? {
        return regularPrefs.getString(KEY_ACTIVE_MERCHANT_NAME, null)
    }

    /**
     * Get active merchant address.
     */
    fun getActiveMerchantAddress(): String? {
        return regularPrefs.getString(KEY_ACTIVE_MERCHANT_ADDRESS, null)
    }

    /**
     * Clear active merchant.
     */
    fun clearActiveMerchant() {
        regularPrefs.edit {
            remove(KEY_ACTIVE_MERCHANT_NAME)
            remove(KEY_ACTIVE_MERCHANT_ADDRESS)
        }
        Timber.d("Active merchant cleared")
    }

    // ==================== Transaction Management ====================

    /**
     * Save transaction.
     */
    fun saveTransaction(
        txId: String,
        fromAddress: String,
        toAddress: String,
        amount: Double,
        note: String,
        userName: String
    ) {
        // Stored as six pipe-separated fields: from address, to address, amount, encoded note,
        // save time in millis, and encoded user name. Only the note and user name are Uri-encoded,
        // so a "|" in them becomes "%7C" and cannot add a field. For example, amount 2.5 and note
        // "a|b" give "...|2.5|a%7Cb|...". The timestamp is taken here, so saving the same txId
        // again overwrites it.
        val txData = "$fromAddress|$toAddress|$amount|${Uri.encode(note)}|${System.currentTimeMillis()}|${Uri.encode(userName)}"
        regularPrefs.edit {
            putString(KEY_TX_PREFIX + txId, txData)
        }

        // Track all transaction IDs
        val allTxIds = getAllTransactionIds().toMutableList()
        if (txId !in allTxIds) {
            allTxIds.add(txId)
            regularPrefs.edit {
                putString(KEY_ALL_TRANSACTIONS, allTxIds.joinToString(","))
            }
        }

        Timber.d("Transaction saved: $txId")
    }

    /**
     * Get all transaction IDs.
     */
    fun getAllTransactionIds(): List<String> {
        val txIds = regularPrefs.getString(KEY_ALL_TRANSACTIONS, "") ?: ""
        return if (txIds.isEmpty()) emptyList() else txIds.split(",")
    }

    /**
     * Get all transactions.
     */
    fun getAllTransactions(): List<Transaction> {
        return getAllTransactionIds().mapNotNull { txId ->
            val txData = regularPrefs.getString(KEY_TX_PREFIX + txId, null)
            if (txData != null) {
                val parts = txData.split("|")
                // Records that do not split into exactly six parts are dropped, and this includes
                // any whose addresses contain "|". An amount or timestamp that fails to parse
                // reads as 0.0 or 0 and does not drop the record.
                if (parts.size == 6) {
                    Transaction(
                        txId,
                        parts[0],
                        parts[1],
                        parts[2].toDoubleOrNull() ?: 0.0,
                        Uri.decode(parts[3]),
                        parts[4].toLongOrNull() ?: 0L,
                        Uri.decode(parts[5])
                    )
                } else null
            } else null
        }
    }

    /**
     * Clear all transaction history.
     */
    fun clearTransactionHistory() {
        val allTxIds = getAllTransactionIds()
        // All transaction entries and the index are removed in one edit, so they are applied
        // together.
        regularPrefs.edit {
            allTxIds.forEach { txId ->
                remove(KEY_TX_PREFIX + txId)
            }
            remove(KEY_ALL_TRANSACTIONS)
        }
        Timber.d("Transaction history cleared")
    }

    // ==================== RMOZ Node Configuration ====================

    /**
     * Set RMOZ node URL.
     */
    var rmozNodeUrl: String
    set(url) {
        regularPrefs.edit(commit = true) {
            putString("rmoz_node_url", url)
        }
        Timber.d("RMOZ node URL set to: $url")
    }

    /**
     * Get RMOZ node URL.
     */
    get() {
        return regularPrefs.getString("rmoz_node_url", DEFAULT_MAINNET_URL) ?: DEFAULT_MAINNET_URL
    }

    /**
     * Set RMOZ API token.
     */
    var rmozApiToken: String
    set(token) {
        regularPrefs.edit(commit = true) {
            putString("rmoz_api_token", token)
        }
        // The token value itself is kept out of this log line.
        Timber.d("RMOZ API token updated")
    }

    /**
     * Get RMOZ API token.
     */
    get() {
        return regularPrefs.getString("rmoz_api_token", "") ?: ""
    }

    /**
     * Set RMOZ port.
     */
    var rmozPort: String
    set(port) {
        regularPrefs.edit(commit = true) {
            putString("rmoz_port", port)
        }
        Timber.d("RMOZ port set to: $port")
    }

    /**
     * Get RMOZ port.
     */
    get() {
        return regularPrefs.getString("rmoz_port", DEFAULT_PORT) ?: DEFAULT_PORT
    }

    // ==================== Network Type Configuration ====================

    /**
     * Set network type (mainnet, testnet or privatenet).
     */
    var networkType: String
    set(networkType) {
        regularPrefs.edit(commit = true) {
            putString("network_type", networkType)
        }
        Timber.d("Network type set to: $networkType")
    }

    /**
     * Get network type.
     */
    get() {
        return regularPrefs.getString("network_type", NETWORK_TESTNET) ?: NETWORK_TESTNET
    }

    /**
     * Set network-specific node configuration.
     */
    fun setNetworkNodeConfig(networkType: String, url: String, port: String, token: String) {
        regularPrefs.edit(commit = true) {
            // An unrecognised network type writes nothing, but the log line below still reports it
            // as saved.
            when (networkType) {
                NETWORK_MAINNET -> {
                    putString("mainnet_node_url", url)
                    putString("mainnet_port", port)
                    putString("mainnet_api_token", token)
                }
                NETWORK_TESTNET -> {
                    putString("testnet_node_url", url)
                    putString("testnet_port", port)
                    putString("testnet_api_token", token)
                }
                NETWORK_PRIVATENET -> {
                    putString("privatenet_node_url", url)
                    putString("privatenet_port", port)
                    putString("privatenet_api_token", token)
                }
            }
        }
        Timber.d("Network config saved for $networkType: $url:$port")
    }

    /**
     * Get network-specific node URL.
     */
    fun getNetworkNodeUrl(networkType: String): String {
        // Unknown network types fall back to the mainnet default URL instead of failing. The port
        // and token lookups below fall back to DEFAULT_PORT and "" in the same way.
        return when (networkType) {
            NETWORK_MAINNET -> regularPrefs.getString("mainnet_node_url", DEFAULT_MAINNET_URL) ?: DEFAULT_MAINNET_URL
            NETWORK_TESTNET -> regularPrefs.getString("testnet_node_url", DEFAULT_TESTNET_URL) ?: DEFAULT_TESTNET_URL
            NETWORK_PRIVATENET -> regularPrefs.getString("privatenet_node_url", DEFAULT_PRIVATENET_URL) ?: DEFAULT_PRIVATENET_URL
            else -> DEFAULT_MAINNET_URL
        }
    }

     /**
     * Get network-specific node port.
     */
    fun getNetworkNodePort(networkType: String): String {
        return when (networkType) {
            NETWORK_MAINNET -> regularPrefs.getString("mainnet_port", DEFAULT_PORT) ?: DEFAULT_PORT
            NETWORK_TESTNET -> regularPrefs.getString("testnet_port", DEFAULT_PORT) ?: DEFAULT_PORT
            NETWORK_PRIVATENET -> regularPrefs.getString("privatenet_port", DEFAULT_PRIVATENET_PORT) ?: DEFAULT_PRIVATENET_PORT
            else -> DEFAULT_PORT
        }
    }

    /**
     * Get network-specific API token.
     */
    fun getNetworkApiToken(networkType: String): String {
        return when (networkType) {
            NETWORK_MAINNET -> regularPrefs.getString("mainnet_api_token", "") ?: ""
            NETWORK_TESTNET -> regularPrefs.getString("testnet_api_token", "") ?: ""
            NETWORK_PRIVATENET -> regularPrefs.getString("privatenet_api_token", "") ?: ""
            else -> ""
        }
    }

    /**
     * Get current network node URL based on active network type.
     */
    fun getCurrentNetworkNodeUrl(): String {
        // Uses networkType ("network_type"), not getNetwork().
        return getNetworkNodeUrl(networkType)
    }

    /**
     * Get current network node port based on active network type.
     */
    fun getCurrentNetworkNodePort(): String {
        return getNetworkNodePort(networkType)
    }

    /**
     * Get current network API token based on active network type.
     */
    fun getCurrentNetworkApiToken(): String {
        return getNetworkApiToken(networkType)
    }

    // ==================== PrivateNet Configuration ====================

    /**
     * Set PrivateNet explorer URL.
     * Users can set their own explorer URL for PrivateNet transaction viewing.
     */
    fun setPrivateNetExplorerUrl(url: String) {
        regularPrefs.edit(commit = true) {
            putString("privatenet_explorer_url", url)
        }
        Timber.d("PrivateNet explorer URL set to: $url")
    }

    /**
     * Get PrivateNet explorer URL.
     */
    fun getPrivateNetExplorerUrl(): String {
        return regularPrefs.getString("privatenet_explorer_url", "") ?: ""
    }

    /**
     * Get explorer URL for current network and transaction.
     * Mainnet and testnet explorer URLs are empty, so the transaction ID is returned as is.
     * PrivateNet users can set their own explorer URL.
     */
    fun getExplorerUrl(txId: String): String {
        return when (networkType) {
            // The mainnet and testnet explorer constants are empty, so these branches return the
            // bare txId.
            NETWORK_MAINNET -> "$MAINNET_EXPLORER_URL$txId"
            NETWORK_TESTNET -> "$TESTNET_EXPLORER_URL$txId"
            NETWORK_PRIVATENET -> {
                val explorerUrl = getPrivateNetExplorerUrl()
                // With no explorer URL configured, privatenet returns "" instead of the bare txId.
                // Callers can therefore get a full URL, a bare ID, or an empty string.
                if (explorerUrl.isNotEmpty()) "$explorerUrl$txId" else ""
            }
            else -> "$MAINNET_EXPLORER_URL$txId"
        }
    }

    /**
     * Clear all data.
     */
    fun clearAll() {
        // Clears both files completely: every user's keys, the index lists, merchants,
        // transactions and all settings. The two clears are separate applies.
        encryptedPrefs.edit { clear() }
        regularPrefs.edit { clear() }
        Timber.d("All preferences cleared")
    }
}
