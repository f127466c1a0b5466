package com.brilario.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brilario.databinding.ActivityWalletDisplayBinding
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import timber.log.Timber

/**
 * Shows a newly registered user's wallet: name, address with its QR code, and seed.
 */
class WalletDisplayActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWalletDisplayBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWalletDisplayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val walletAddress = intent.getStringExtra("wallet_address") ?: ""
        binding.tvUserName.text = intent.getStringExtra("user_name") ?: ""
        binding.tvWalletAddress.text = walletAddress
        binding.tvMnemonic.text = intent.getStringExtra("mnemonic") ?: ""

        if (walletAddress.isNotEmpty()) {
            try {
                binding.ivQrCode.setImageBitmap(createQrCode(walletAddress, 512))
            } catch (e: Exception) {
                Timber.e(e, "Failed to create QR code")
            }
        }

        binding.btnDone.setOnClickListener {
            finish()
        }
    }

    private fun createQrCode(content: String, size: Int): Bitmap {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size) { i ->
            if (matrix.get(i % size, i / size)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
