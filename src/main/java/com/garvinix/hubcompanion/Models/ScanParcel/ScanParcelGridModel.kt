/*
 * Grid item with editable title, description and icon text, two fixed integer codes, and reasons
 * whose entries may be null.
 */
package com.garvinix.hubcompanion.Models.ScanParcel

import com.garvinix.hubcompanion.Models.Api.ApiModels

data class ScanParcelGridModel(
    var title: String,
    var description: String,
    var icon: String,
    val reasons: List<ApiModels.EventResponseDataReason?>,
    val type: Int,
    val scenarioType: Int,
)
