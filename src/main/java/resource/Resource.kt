package resource

/** A loaded value and how its loading went. */
sealed class Resource<out T>(val data: T?) {

    class Loading<out T>(data: T? = null) : Resource<T>(data)

    class Error<out T>(val message: String?, data: T? = null) : Resource<T>(data)

    class Success<out T>(data: T?) : Resource<T>(data)

    companion object {
        fun <T> success(data: T): Resource<T> = Success(data)
    }
}
