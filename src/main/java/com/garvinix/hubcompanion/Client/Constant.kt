/*
 * Holds the mutable base URL that ApiClient gives to Retrofit.
 */
package com.garvinix.hubcompanion.Client

object Constant {
    var baseUrl: String = "https://api.example/"
}
