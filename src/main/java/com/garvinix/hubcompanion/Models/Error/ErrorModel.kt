/*
 * An immutable error record: two Int ids, plus barcode, event, text, country, location and
 * datetime strings.
 */
package com.garvinix.hubcompanion.Models.Error

data class ErrorModel(
    val id: Int,
    val barcodeName: String,
    val event: String,
    val errorText: String,
    val eventCountry: String,
    val eventLocation: String,
    val datetime: String,
    val errorId: Int
)
