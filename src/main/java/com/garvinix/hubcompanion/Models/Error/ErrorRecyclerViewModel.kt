/*
 * Wraps one ErrorModel with a changeable ErrorDetail status and an isChecked flag.
 */
package com.garvinix.hubcompanion.Models.Error

data class ErrorRecyclerViewModel(
    val errorModel: ErrorModel,
    var errorDetail: ErrorDetail,
    var isChecked: Boolean
)
