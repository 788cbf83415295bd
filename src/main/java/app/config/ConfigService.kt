/*
 * Retrofit contract for GET config.json relative to the base URL, with the caller supplying the
 * Authorization header and receiving a Deferred response.
 */
package app.config

import com.zennetix.sportsdk.customer_config_json.ConfigJsonModel
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

interface ConfigService {
    @GET("config.json")
    fun fetchConfigJson(
        @Header("Authorization") authDetails: String
    ): Deferred<Response<ConfigJsonModel>>
}
