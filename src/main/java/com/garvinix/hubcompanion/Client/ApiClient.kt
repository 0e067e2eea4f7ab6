package com.garvinix.hubcompanion.Client

import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private var retrofit: Retrofit? = null

    /**
     * Built on first access and cached, so later changes to Constant.baseUrl do not reach this
     * instance.
     */
    val client: Retrofit
        get() {
            if (retrofit == null) {
                // Follows 307 redirects by rebuilding the request against the "location" header
                val okHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
                    val request = chain.request()
                    val response = chain.proceed(request)
                    // A 307 is retried once with the same method, body and headers, on the
                    // original scheme, host and port, at the location's path and query.
                    if (response.code == 307) {
                        val location = request.url.resolve(response.header("location") ?: "") ?: request.url
                        val urlWithConnection = request.url.newBuilder()
                            .encodedPath(location.encodedPath)
                            .encodedQuery(location.encodedQuery)
                            .build()
                        // The first response is closed before the request goes out again.
                        response.close()

                        // This second response is returned as is, even if it is another redirect.
                        val call = chain.proceed(
                            Request.Builder()
                                .method(request.method, request.body)
                                .url(urlWithConnection)
                                .headers(request.headers)
                                .build()
                        )
                        return@addInterceptor call
                    }
                    return@addInterceptor response
                }.build()

                retrofit = Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(Constant.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit as Retrofit
        }
}
