package com.brilario.data

import android.os.Parcel
import android.os.Parcelable

/**
 * The user a palm scan identified, handed from PalmScanActivity to PaymentActivity.
 * `mnemonic` is the wallet's seed hex.
 */
data class AuthResult(
    val userId: String,
    val userName: String,
    val walletAddress: String,
    val publicKeyHex: String,
    val mnemonic: String,
    val palmToken: String
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(userName)
        parcel.writeString(walletAddress)
        parcel.writeString(publicKeyHex)
        parcel.writeString(mnemonic)
        parcel.writeString(palmToken)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AuthResult> {
        override fun createFromParcel(parcel: Parcel): AuthResult = AuthResult(parcel)
        override fun newArray(size: Int): Array<AuthResult?> = arrayOfNulls(size)
    }
}
