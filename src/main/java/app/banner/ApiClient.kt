/*
 * Runs a suspending Retrofit call and reduces its outcome to a body or null. callRequest turns the
 * response or any thrown exception into a NetworkResult, and fetch unwraps it, logging failures.
 * Cancellation is rethrown and never becomes a result.
 */
package app.banner

import android.util.Log
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.Response

class ApiClient(val baseUrl: String) {
    /**
     * Null means failure, because a success always carries a non-null body.
     */
    suspend fun fetch(request: suspend () -> Response<*>, path: String): Any? {
        return when (val result = callRequest(request, path)) {
            is NetworkResult.Success -> {
                result.data
            }

            is NetworkResult.Error -> {
                Log.e("NetworkService", "Network Result Error ${result.statusCode}: $path - ${result.exception}")
                null
            }
        }
    }

    private suspend fun callRequest(request: suspend () -> Response<*>, path: String): NetworkResult {
        return try {
            val response = request()

            if (response.isSuccessful) {
                // A null body throws here, and the catch below reports it as status 404.
                NetworkResult.Success(response.body()!!)
            } else {
                // Keeps the real HTTP status code and the error body text for the log in fetch.
                NetworkResult.Error(
                    IOException("Error occurred when getting the response, ERROR: $path. Response message: ${response.errorBody()?.string()}"),
                    response.code()
                )
            }
        } catch (e: CancellationException) {
            // A cancelled caller stops instead of getting an error result.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            // Any other thrown exception, including a network failure, is reported with status 404.
            NetworkResult.Error(IOException("Error occurred when getting the response, ERROR: $path."), 404)
        }
    }
}
