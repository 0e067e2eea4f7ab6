/*
 * Four row states, held in ConfirmScanRecyclerModel.statusType.
 */
package com.garvinix.hubcompanion.Models.ScanParcel

enum class StatusType {
    Loading, Correct, Failure, Wait
}
