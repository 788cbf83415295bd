/*
 * Success carries the fetched value, while Failure carries an error and is typed with Nothing so
 * it fits any result.
 */
package app.config

sealed class JsonResult<out T> {
    class Failure<out E>(val value: E): JsonResult<Nothing>()
    class Success<out T>(val value: T): JsonResult<T>()
}
