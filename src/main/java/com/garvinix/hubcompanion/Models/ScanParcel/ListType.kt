/*
 * Defines three list categories: ALL, SUCCESS and ERROR.
 */
package com.garvinix.hubcompanion.Models.ScanParcel

enum class ListType {
    ALL, SUCCESS, ERROR
}
