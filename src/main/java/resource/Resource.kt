/*
 * Wraps a loaded value with its status. Loading may still carry earlier data, and Error carries a
 * message with optional data. Success data may be null, and success() returns the result typed as
 * Resource.
 */
package resource

/** A value being fetched: still loading, failed (with a message), or there. */
sealed class Resource<out T>(val data: T? = null, val message: String? = null) {

    class Loading<out T>(data: T? = null) : Resource<T>(data)

    class Error<out T>(message: String?, data: T? = null) : Resource<T>(data, message)

    class Success<out T>(data: T?) : Resource<T>(data)

    companion object {
        fun <T> success(data: T): Resource<T> = Success(data)
    }
}
