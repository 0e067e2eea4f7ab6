/*
 * Three constants, stored in the reassignable `enum` field of DeliveryListData.
 */
package com.garvinix.hubcompanion.Models.Delivery

enum class DeliveryItemEnum {
    WAITING,
    SUCCESSFUL,
    ERROR
}
