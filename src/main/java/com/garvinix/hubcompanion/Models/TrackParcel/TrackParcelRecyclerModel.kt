/*
 * One tracking-event row made entirely of nullable strings; every field except info can be
 * reassigned.
 */
package com.garvinix.hubcompanion.Models.TrackParcel

/**
 * Generated equals and copy cover all thirteen fields, including info.
 */
data class TrackParcelRecyclerModel(
    var txtDate: String?,
    var txtTime: String?,
    var txtCenter: String?,
    var txtEvent: String?,
    var eventAddress: String?,
    var eventBarcode: String?,
    var Destination: String?,
    var EventName: String?,
    var EventDescription: String?,
    var UserName: String?,
    var Channel: String?,
    var cargoId: String?,
    val info: String?
)
