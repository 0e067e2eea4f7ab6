/*
 * Groups ErrorModel entries under an id, time and event, with every field reassignable.
 */
package com.garvinix.hubcompanion.Models.Error

data class ErrorListModel(
    var id: Int,
    var time: String,
    var errorList: ArrayList<ErrorModel>,
    var event:String,
    var eventName:String


)
