package app.config

import com.zennetix.sportsdk.customer_config_json.ConfigJsonModel
import continuation.Deferred
import q4.L_2
import s4.f_2
import s4.i_2

/**
 * The caller must await the returned Deferred to get the response.
 */
interface ConfigService {
    @f_2("config.json")
    fun fetchConfigJson(
        @i_2("Authorization") authDetails: String
    ): Deferred<L_2<ConfigJsonModel>>
}
