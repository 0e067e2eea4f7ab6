/*
 * Pairs a fixed cargoId with a DeliveryItemEnum state that can be reassigned in place.
 */
package com.garvinix.hubcompanion.Models.Delivery

data class DeliveryListData(
    var enum: DeliveryItemEnum,
    val cargoId: String


)
