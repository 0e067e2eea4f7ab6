/*
 * Four status constants, held in ErrorRecyclerViewModel's reassignable errorDetail field.
 */
package com.garvinix.hubcompanion.Models.Error

enum class ErrorDetail {
    WAITING,
    SUCCESS,
    ERROR,
    PENDING
}
