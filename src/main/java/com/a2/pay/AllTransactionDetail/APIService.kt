/*
 * Retrofit call fetching report status types, with the API token sent as a query parameter.
 */
package com.a2.pay.AllTransactionDetail

import retrofit2.http.GET
import retrofit2.http.Query

interface APIService {
    @GET("api/reports/status-type")
    suspend fun getStatusList(@Query("api_token")api_token: String?): StatusIds
}
