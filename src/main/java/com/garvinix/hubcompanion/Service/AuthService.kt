/*
 * Declares the two login POSTs, one by PIN and one by credentials; both get the same login
 * response and send no Authorization header.
 */
package com.garvinix.hubcompanion.Service

import com.garvinix.hubcompanion.Models.Api.ApiModels

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthService
{
    @POST("auth/pin_login")
    fun pinLogin(@Body pinLoginRequest: ApiModels.AuthPinLoginRequest): Call<ApiModels.AuthLoginResponse>

    @POST("auth/login")
    fun login(@Body loginRequest: ApiModels.AuthLoginRequest): Call<ApiModels.AuthLoginResponse>
}
