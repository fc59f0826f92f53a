/*
 * Immutable load status; the private constructor allows only LOADED, LOADING or error(msg) values.
 */
package at.orf.teletext.util

data class NetworkState private constructor(val status: Status, val msg: String? = null) {
    companion object {
        val LOADED = NetworkState(Status.SUCCESS)

        val LOADING = NetworkState(Status.RUNNING)

        fun error(msg: String?) = NetworkState(Status.FAILED, msg)
    }

}
