/*
 * Declares the Retrofit scan endpoints. Each is a POST with a JSON body and passes the caller's
 * Authorization value as given. A returned Call sends nothing until it is executed or enqueued.
 */
package com.garvinix.hubcompanion.Service

import com.garvinix.hubcompanion.Models.Api.ApiModels

import java.util.ArrayList

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ScanService
{
    @POST("scan/")
    fun scanAdd(@Body scanAddRequest: ApiModels.ScanAddRequest,
                @Header("Authorization") token: String): Call<ApiModels.ScannAddResponse>

    @POST("scan/special")
    fun scanSpecial(@Body scanSpecialRequest: ArrayList<ApiModels.ScanSpecialRequest>,
                    @Header("Authorization") token: String): Call<ApiModels.ScanSpecialResponse>

    @POST("scan/track")
    fun trackParcel(@Body trackParcelRequest: ApiModels.TrackParcelRequest,
                    @Header("Authorization") token: String): Call<ApiModels.TrackParcelResponse>

    @POST("scan/delivery_control")
    fun delyControl(@Body delyControlRequest: ApiModels.DelyControlRequest,
                    @Header("Authorization") token: String): Call<ApiModels.DelyControlResponse>

    @POST("scan/dely_signature")
    fun delySignature(@Body delySignatureRequest: ApiModels.DelySignatureRequest?,
                      @Header("Authorization") token: String): Call<ApiModels.DelySignatureResponse>
}
