package com.brilario.rmoz

/**
 * Compliance data for PSP (Payment Service Provider) compliance checks.
 */
data class ComplianceData(
    val jurisdiction: String = "KSA",
    val entityType: String = "psp",
    val currency: String = "SAR"
)
