/*
 * Declares a multipart upload of one or more file parts to photo/, with isSignature sent as a URL
 * query flag rather than as a part.
 */
package com.garvinix.hubcompanion.Service

import com.garvinix.hubcompanion.Models.Api.ApiModels

import java.util.ArrayList

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface PhotoService
{
    @Multipart
    @POST("photo/")
    fun photoUpload(
                    @Part files: ArrayList<MultipartBody.Part>,
                    @Query("isSignature") isSignature: Boolean
    ): Call<ApiModels.PhotoUploadResponse>
}
