/*
 * Repeats the scan package's three categories as a separate enum type.
 */
package com.garvinix.hubcompanion.Models.TrackParcel

enum class ListType {
    ALL, SUCCESS, ERROR
}
