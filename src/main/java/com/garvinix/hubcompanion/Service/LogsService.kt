/*
 * Declares a Retrofit GET for scan logs that sends the caller's token unchanged as Authorization.
 */
package com.garvinix.hubcompanion.Service

import com.garvinix.hubcompanion.Models.Api.ApiModels

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface LogsService
{
    @GET("scan/logs")
    fun logs(@Header("Authorization") token: String): Call<ApiModels.LogsResponse>
}
