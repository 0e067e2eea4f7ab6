/*
 * Holds a single file path, read through an explicit getter.
 */
package com.garvinix.hubcompanion.Models.Photo

data class PhotoAdapterModel(private val filepath: String) {
    fun getFilepath(): String {
        return filepath
    }
}
