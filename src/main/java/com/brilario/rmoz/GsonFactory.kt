package com.brilario.rmoz

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal object GsonFactory : () -> Gson {
    override fun invoke(): Gson = GsonBuilder().create()
}
