/*
 * Row state for one scanned barcode; event type, status, error and success flag can change after
 * creation.
 */
package com.garvinix.hubcompanion.Models.ScanParcel

data class ConfirmScanRecyclerModel(
    val id: Int,
    val barcodeName: String,
    var eventType: String?,
    val isSendToServer: Int,
    var statusType: StatusType,
    var error: String?,
    var isSpecialSuccess: Boolean)
