/*
 * Wraps a load result as a status plus optional data or exception; each factory fills only the
 * fields its state uses.
 */
package at.orf.teletext.api

class Resource<out T>(val status: Status, val data: T?, val e: Exception?) {

    companion object {

        fun <T> success(data: T?): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        fun <T> error(e: Exception): Resource<T> {
            return Resource(Status.ERROR, null, e)
        }

        fun <T> loading(): Resource<T> {
            return Resource(Status.LOADING, null, null)
        }
    }
}
