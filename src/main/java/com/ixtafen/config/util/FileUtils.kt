package com.ixtafen.config.util

import java.io.File

object FileUtils {

    /**
     * Returns null when the file can't be read.
     */
    fun readText(file: File): String? = try {
        file.readText()
    } catch (e: Exception) {
        null
    }

    /**
     * A failed write is ignored; the next start then has no cached file.
     */
    fun writeText(text: String, file: File) {
        try {
            file.writeText(text)
        } catch (e: Exception) {
        }
    }
}
