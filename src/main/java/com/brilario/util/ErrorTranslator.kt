/*
 * Turns error text, mostly Chinese, into English messages for display. `translate` handles empty
 * input first, then tries an exact lookup, then a substring match against the table, then passes
 * plain ASCII text through unchanged, and otherwise wraps the original text. `translateForUser`
 * builds on `translate` and swaps some English results for shorter advice.
 */
package com.brilario.util

/**
 * Translates Chinese error messages to English
 */
object ErrorTranslator {

    /**
     * `mapOf` keeps insertion order, so the substring loop tries specific keys before the short
     * generic ones at the end. For example, a registration-timeout message matches its own entry
     * before the bare timeout key. Moving the generic entries up would hide the specific ones.
     */
    private val translations = mapOf(
        // Feature extraction errors
        "特征相似度太低" to "Feature quality too low. Please try again with better hand positioning.",
        "特征提取失败" to "Feature extraction failed. Please ensure your hand is properly positioned.",
        "特征匹配失败" to "Feature matching failed. Please try again.",

        // Device errors
        "设备未初始化" to "Device not initialized. Please reconnect the scanner.",
        "设备连接失败" to "Device connection failed. Please check USB connection.",
        "设备忙" to "Device busy. Please wait and try again.",

        // Image capture errors
        "图像采集失败" to "Image capture failed. Please try again.",
        "图像质量不佳" to "Image quality poor. Please adjust hand position.",
        "ROI检测失败" to "Hand detection failed. Please position your hand correctly.",

        // Registration errors
        "注册失败" to "Registration failed. Please try again.",
        "注册超时" to "Registration timeout. Please try again.",

        // Authentication errors
        "识别失败" to "Authentication failed. No matching palm found.",
        "识别超时" to "Authentication timeout. Please try again.",

        // Generic errors
        "超时" to "Operation timeout. Please try again.",
        "失败" to "Operation failed. Please try again.",
        "错误" to "An error occurred. Please try again.",
    )

    fun translate(errorMessage: String?): String {
        if (errorMessage.isNullOrBlank()) {
            return "An error occurred. Please try again."
        }

        // Check for exact matches first
        translations[errorMessage]?.let { return it }

        // Check for partial matches
        for ((chinese, english) in translations) {
            // The first key in table order that appears anywhere in the message wins, so a message
            // holding several keys gets only the earliest translation.
            if (errorMessage.contains(chinese)) {
                return english
            }
        }

        // If already in English, return as is
        if (errorMessage.matches(Regex("^[a-zA-Z0-9\\s.,!?'-]+$"))) {
            // Only letters, digits, whitespace and `.,!?'-` pass. For example, "Timeout: 5s" fails
            // because of the colon and falls through to the wrapped fallback.
            return errorMessage
        }

        // Fallback: return generic error with original message
        return "Operation failed. Please try again. (Original: $errorMessage)"
    }

    /**
     * Get a user-friendly error message with actionable advice
     */
    fun translateForUser(errorMessage: String?): String {
        // A null or blank input becomes the generic message, which matches no branch below and is
        // returned unchanged.
        val translated = translate(errorMessage)

        return when {
            translated.contains("Feature quality too low") ->
                "Please adjust your hand position and try again"
            translated.contains("Feature extraction failed") ->
                "Unable to scan. Please reposition your hand"
            translated.contains("Hand detection failed") ->
                "Hand not detected. Please position correctly"
            translated.contains("Image quality poor") ->
                "Image quality low. Please adjust lighting or position"
            translated.contains("No matching palm") ->
                "Palm not recognized. Please register first"
            // This check is case-sensitive and comes last, so "Registration timeout" matches here.
            // An English message passed through with a capitalised "Timeout" does not.
            translated.contains("timeout") ->
                "Scan timeout. Please try again"
            else -> translated
        }
    }
}
