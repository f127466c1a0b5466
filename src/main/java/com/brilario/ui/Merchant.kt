package com.brilario.ui

data class Merchant(
    val name: String,
    val address: String
)
