/*
 * Success holds the response body; Error holds an exception and status code.
 */
package app.banner

sealed class NetworkResult {
    class Success(val data: Any) : NetworkResult()
    class Error(val exception: Exception, val statusCode: Int) : NetworkResult()
}
