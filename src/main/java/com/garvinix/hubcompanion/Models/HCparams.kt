/*
 * Shared mutable state with no locking: instance and entryUser start null and isDriver starts
 * false until they are assigned.
 */
package com.garvinix.hubcompanion.Models

import com.garvinix.hubcompanion.Models.Api.ApiModels

class HCparams {
    companion object {
        @JvmStatic
        var instance: ApiModels.HCParams? = null
        @JvmStatic
        var entryUser: String?=null
        @JvmStatic
        var isDriver:Boolean = false
    }
}
