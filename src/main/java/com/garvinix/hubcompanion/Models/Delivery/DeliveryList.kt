/*
 * Pairs the isDely flag with a mutable list of DeliveryListData entries.
 */
package com.garvinix.hubcompanion.Models.Delivery

data class DeliveryList(
    val isDely: Boolean,
    val list:MutableList<DeliveryListData>
)
