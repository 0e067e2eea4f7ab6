/*
 * Declares a Retrofit GET on event that returns the event list.
 */
package com.garvinix.hubcompanion.Service

import com.garvinix.hubcompanion.Models.Api.ApiModels

import retrofit2.Call
import retrofit2.http.GET

interface EventService
{

    @GET("event")
    fun listEvent(): Call<ApiModels.EventResponse>
}
